/*
 * Feeds a list with restore progress rows taken from a list of AppRestoreItem. getView inflates or
 * recycles a row view. It then sizes the row's progress view as a fraction of the row width. The
 * row width and height come from the static ItemSizeCache, which is filled the first time a
 * laid-out row reports a nonzero size.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarivik.kbackup.R;

import java.util.ArrayList;

// Adapter for app restore/install progress list
public final class AppRestoreAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list itself, so later changes to that list show once the
     * adapter is told to refresh.
     */
    private ArrayList<AppRestoreItem> items;
    private Context context;

    public AppRestoreAdapter(Context ctx, ArrayList<AppRestoreItem> arrayList) {
        this.context = ctx;
        this.items = arrayList;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // Positions double as ids, so an item's id changes when items before it are added or
        // removed.
        return i;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewGroup.LayoutParams params;
        AppRestoreItem item = getItemAt(position);
        AppRestoreViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout attributes from the XML get no
            // parent to apply to.
            v = LayoutInflater.from(this.context).inflate(R.layout.app_restore_list_item, null);
            holder = new AppRestoreViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (AppRestoreViewHolder) v.getTag();
        }
        holder.progressView.setVisibility(View.VISIBLE);
        // A freshly inflated view reports width and height 0 until it has been laid out, so the
        // cache is filled from a recycled, measured row. Because the fields are static, once set
        // they stay set for every later adapter instance.
        if (!ItemSizeCache.sizeReady) {
            int w = v.getWidth();
            int h = v.getHeight();
            if (!(w == 0 || h == 0)) {
                ItemSizeCache.sizeReady = true;
                ItemSizeCache.itemWidth = w;
                ItemSizeCache.itemHeight = h;
            }
        }
        if (ItemSizeCache.sizeReady) {
            params = holder.progressView.getLayoutParams();
            // The ratio scales the cached row width; for example, 0.25 on an 800 px row gives a
            // 200 px wide progress view at full row height. Until the size is cached, the progress
            // view keeps its layout size.
            params.width = (int) (item.widthRatio * ((float) ItemSizeCache.itemWidth));
            params.height = ItemSizeCache.itemHeight;
            holder.progressView.setLayoutParams(params);
        }
        holder.nameView.setText("QQ" + item.uin);
        holder.versionView.setText("V 1.2.1");
        return v;
    }

    private AppRestoreItem getItemAt(int position) {
        return this.items.get(position);
    }
}
