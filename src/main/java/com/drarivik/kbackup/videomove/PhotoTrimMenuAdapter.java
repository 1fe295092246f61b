/*
 * List adapter for PhotoTrimMenu that reads the menu's items list on every call, so replacing that
 * list and notifying shows the new entries. Tapping a row closes the popup and then passes the
 * row's position to the menu's listener.
 */
package com.drarivik.kbackup.videomove;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivik.kbackup.R;

final class PhotoTrimMenuAdapter extends BaseAdapter {
    private final PhotoTrimMenu menu;

    PhotoTrimMenuAdapter(PhotoTrimMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public int getCount() {
        return menu.items.size();
    }

    @Override
    public Object getItem(int position) {
        return menu.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView vi;
        if (convertView == null) {
            vi = (TextView) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.photostrim_tag_photo_trim_menu_item, null);
        } else {
            vi = (TextView) convertView;
        }
        final TrimMenuItem item = menu.items.get(position);
        vi.setText(item.title);
        // The icon is a resource id placed left of the title, and 0 shows no icon.
        vi.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        // A new click listener is set on every bind, so a recycled view reports its current
        // position rather than the one it was first built for.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                if (menu.listener != null) {
                    menu.listener.onMenuItemSelected(position);
                }
            }
        });
        return vi;
    }

}
