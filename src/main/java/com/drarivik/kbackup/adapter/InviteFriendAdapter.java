/*
 * Binds a list of InviteFriendItem entries to rows that show a name, an email, a checkbox image
 * and a contact photo. getView inflates a row only when there is no view to recycle, caches its
 * child views in a FriendViewHolder stored as the view's tag, and rebinds every field on each
 * call. loadContactPhoto either shows the default contact icon or starts a network load sized from
 * dimension resources. setImageCache has to be called before rows are inflated, because the cache
 * is handed to each NetworkImageView only at inflation time.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.InviteFriendItem;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

import java.util.List;

public class InviteFriendAdapter extends BasicAdapter<InviteFriendItem> {
    /**
     * Given to each newly inflated row's NetworkImageView, and null unless setImageCache is called
     * first.
     */
    private ImageCache imageCache;

    public InviteFriendAdapter(Context context, List<InviteFriendItem> data) {
        super(context, data);
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteFriendItem item = getItem(position);
        FriendViewHolder holder = null;

        if (convertView == null) {
            // The holder is attached as the view tag so that recycled rows skip the findViewById
            // lookups.
            holder = new FriendViewHolder(null);
            convertView = getInflater().inflate(R.layout.friend_list_item, parent, false);
            holder.divider = convertView.findViewById(R.id.line);
            holder.emailView = (TextView) convertView.findViewById(R.id.tv_email);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkedView = (ImageView) convertView.findViewById(R.id.iv_checked);
            holder.iconView = (NetworkImageView) convertView.findViewById(R.id.iv_icon);
            holder.iconView.setDefaultDrawable(R.drawable.icon_contact_default);
            holder.iconView.setImageCache(imageCache);

            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        // Position 0 hides its divider so no line sits above the first entry. Both states are set
        // on every call because a recycled row may carry either one.
        int visibility = position == 0 ? View.GONE : View.VISIBLE;
        holder.divider.setVisibility(visibility);

        int checkedResId = item.checked ? R.drawable.checkbox_item_selected
                : R.drawable.checkbox_item_unselected;
        holder.checkedView.setImageResource(checkedResId);
        holder.nameView.setText(item.name);
        holder.emailView.setText(item.email);
        loadContactPhoto(holder.iconView, item.photoUrl);

        return convertView;
    }

    private void loadContactPhoto(NetworkImageView view, String url) {
        // A null or empty URL shows the default icon directly, which also replaces any photo left
        // on a recycled row.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.icon_contact_default);
        } else {
            // getDimension returns pixels as a float, and the cast truncates it, so 48.7 becomes
            // 48 before it is passed with the URL to the worker.
            int width = (int) getContext().getResources().getDimension(R.dimen.contact_photo_width);
            int height = (int) getContext().getResources().getDimension(
                    R.dimen.contact_photo_height);
            view.loadBitmap(url, new DetailBitmapWorker(url, width, height, false));
        }
    }

}
