/*
 * Generic base adapter that holds a Context and a List of items. It answers count, item and id
 * queries from that list and gives subclasses a LayoutInflater, while the subclasses supply
 * getView. removeItem and replaceItems change only the in-memory list and then call
 * notifyDataSetChanged.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Basic Adapter,持有数据列表和Context，并提供LayoutInflater
 * 
 * @param <T>
 *            item的类型
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> items;

    public BasicAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {
        // Returns null for a null or empty list. For a non-empty list, an index outside its range
        // makes get throw.
        return items == null || items.isEmpty() ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    protected Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    protected void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * 删除指定的item，只刷新视图,不存储到文件
     */
    public void removeItem(T item) {
        if (items != null) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }
    
    /**
     * 刷新数据，只刷新视图,不存储到文件
     */
    public void replaceItems(List<T> items) {
        if(this.items == null) {
            setItems(items);
        } else {
            // The existing list object is cleared and refilled in place, so a caller holding the
            // reference from getItems sees the new contents.
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    protected final LayoutInflater getInflater() {
        // A LayoutInflater is obtained from the stored context on every call.
        return LayoutInflater.from(context);
    }

}
