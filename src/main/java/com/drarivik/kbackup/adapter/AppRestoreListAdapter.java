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
        // Rows are recycled, and each keeps its AppRestoreViewHolder in the view tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_restore_list_item, null);
            viewHolder = new AppRestoreViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppRestoreViewHolder)convertView.getTag();
        }

        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        
        /*
         * item可能还没有layout，宽高为0时不记录，
         * 取到有效宽高后才按比例设置item布局参数
         */
        if (!ItemSizeConfig.sizeKnown) {
            int iw = convertView.getWidth();
            int ih = convertView.getHeight();
            if (iw != 0 && ih != 0) {
                ItemSizeConfig.sizeKnown = true;
                ItemSizeConfig.width = iw;
                ItemSizeConfig.height = ih;
            }
        }

        // ItemSizeConfig is static, so the first measured row size is used by every later row and
        // every adapter instance. Width scales by the item's ratio, so 0.5 of 720 gives 360.
        // Height is the measured height unchanged.
        if (ItemSizeConfig.sizeKnown) {
            ViewGroup.LayoutParams lp = viewHolder.itemLayout.getLayoutParams();
            lp.width = (int)(item.widthRatio * ItemSizeConfig.width);
            lp.height = ItemSizeConfig.height;
            viewHolder.itemLayout.setLayoutParams(lp);
        }
        
        viewHolder.nameText.setText("QQ" + item.name);
        viewHolder.versionText.setText("V 1.2.1");
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AppRestoreItem getRestoreItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
