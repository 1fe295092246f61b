/*
 * Generic list adapter that keeps a context and a list of items and answers the count, item and id
 * queries from that list, treating a null list as empty. Subclasses reach the context, the list
 * and an inflater through protected getters; removeItem and replaceItems change the list in place
 * and then call notifyDataSetChanged so attached views redraw.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * @description 保存并展示数据的列表适配器基类，可继承本类自定义需要的子类进行扩展。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    // 上下文环境
    private Context context;

    /**
     * May stay null until replaceItems or setItems supplies a list; getItems hands out this same
     * object, not a copy.
     */
    private List<T> items;

    /**
     * @description 采用指定的上下文环境和数据列表初始化基本列表适配器。
     * @param ctx 当前的上下文环境。
     * @param list 其内包含的数据将展示到列表的各个条目，如果为null则后续可调用
     * replaceItems()来指定。
     */
    public BaseListAdapter(Context ctx, List<T> list) {
        super();
        this.context = ctx;
        this.items = list;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public T getItem(int position) {
        // Returns null for a null or empty list; otherwise a position outside 0..size-1 throws
        // IndexOutOfBoundsException from the list.
        if (items == null || items.isEmpty()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they shift when an earlier item is removed.
        return position;
    }

    /**
     * @description 获取当前是在哪个上下文环境中进行的操作。
     */
    protected final Context getContext() {
        return context;
    }

    public final List<T> getItems() {
        return items;
    }

    protected final void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * @description 从其内包含的所有数据中删除指定的对象（若找到）并刷新显示。
     * @param item 指定的一个对象。
     */
    public final void removeItem(T item) {
        if (items != null) {
            // Removes the first equal element only, and notifies even when nothing matched.
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * @description 用指定的列表替换其内原有数据，如果自身列表为null，
     * 则直接使自身列表对象指向指定的列表。
     * @param list 新的数据列表。
     */
    public final void replaceItems(List<T> list) {
        // With a list already held, the new contents are copied into it, so the argument list is
        // not kept and anyone holding the old list object sees the new contents.
        if (this.items == null) {
            this.items = list;
        } else {
            this.items.clear();
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * @description 获取当前的布局填充器。
     */
    protected final LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

}
