/*
 * Shows a list of AppRestoreItem rows built from app_restore_list_item, keeping each row's view
 * holder in the row view's tag so a recycled row skips the view lookups. Each row makes its
 * progress view visible and, once ItemSizeCache holds a measured row size, sizes that view to the
 * row width times the item's widthRatio. The name text is "QQ" followed by the item's uin, and the
 * version text is a literal string.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarivik.kbackup.R;

import java.util.ArrayList;

public class AppRestoreListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AppRestoreItem> items;

    @Override
    public Object getItem(int position) {
        return getRestoreItem(position);
    }

    public AppRestoreListAdapter(Context context, ArrayList<AppRestoreItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppRestoreItem item = getRestoreItem(position);
        AppRestoreViewHolder viewHolder = null;
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its holder is stored as the tag for later calls.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_restore_list_item, null);
            viewHolder = new AppRestoreViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppRestoreViewHolder)convertView.getTag();
        }

        viewHolder.progressView.setVisibility(View.VISIBLE);
        
        /*
         * item可能还没有layout，宽高为0时不记录，
         * 取到有效宽高后才按比例设置进度条(progressView)布局参数
         */
        if (!ItemSizeCache.sizeReady) {
            // A row inflated in this same call has not been laid out yet, so its size reads 0
            // here. Only a recycled, already measured row can fill the cache, so the first rows
            // keep their progress view's existing layout params.
            int iw = convertView.getWidth();
            int ih = convertView.getHeight();
            if (iw != 0 && ih != 0) {
                ItemSizeCache.sizeReady = true;
                ItemSizeCache.itemWidth = iw;
                ItemSizeCache.itemHeight = ih;
            }
        }

        // ItemSizeCache is static, so the first measured row size is used by every later row and
        // every adapter instance. Width scales by the item's ratio, so 0.5 of 720 gives 360.
        // Height is the measured height unchanged.
        if (ItemSizeCache.sizeReady) {
            ViewGroup.LayoutParams lp = viewHolder.progressView.getLayoutParams();
            lp.width = (int)(item.widthRatio * ItemSizeCache.itemWidth);
            lp.height = ItemSizeCache.itemHeight;
            viewHolder.progressView.setLayoutParams(lp);
        }
        
        viewHolder.nameView.setText("QQ" + item.uin);
        viewHolder.versionView.setText("V 1.2.1");
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Used by getItem and getView. A position outside 0 to size-1 makes items.get throw.
     */
    public AppRestoreItem getRestoreItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list order or length changes.
        return position;
    }
}
