/*
 * Builds the rows of the quick-login account list from the SSOLoginInfoItem list held by
 * BaseListAdapter. Each row shows a title line, an optional second line and an avatar. Rows are
 * inflated once and then recycled through an AccountViewHolder stored as the view's tag.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.BaseListAdapter;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.util.List;

final class QuickLoginAccountAdapter extends BaseListAdapter<SSOLoginInfoItem> {
    final UserQuickLoginActivity activity;

    public QuickLoginAccountAdapter(UserQuickLoginActivity userQuickLoginActivity, Context context, List<SSOLoginInfoItem> list) {
        super(context, list);
        this.activity = userQuickLoginActivity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views are looked up once. Otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.account_list_item, null);
            holder = new AccountViewHolder(this);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.emailView = (TextView) convertView.findViewById(R.id.tv_email);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        SSOLoginInfoItem account = (SSOLoginInfoItem) getItem(position);
        // The title line uses the item's server address and falls back to the user id when that is
        // null or empty.
        String nickname = account.getServerAddress();
        if (TextUtils.isEmpty(nickname)) {
            nickname = account.getUserId();
        }
        holder.nicknameView.setText(nickname);
        // Only login type 6 shows the second line, filled from the item's package name; other
        // types hide it with GONE (8), so it takes no space. Both branches set the visibility
        // because a recycled row may carry the other state.
        if (account.getLoginType() == 6) {
            holder.emailView.setVisibility(0);
            holder.emailView.setText(account.getPackageName());
        } else {
            holder.emailView.setVisibility(8);
        }
        Bitmap avatar = account.getIcon();
        // A null icon falls back to the ic_customer drawable. Setting an image on every call also
        // replaces a bitmap left over from a recycled row.
        if (avatar == null) {
            holder.avatarView.setImageResource(R.drawable.ic_customer);
        } else {
            holder.avatarView.setImageBitmap(avatar);
        }
        return convertView;
    }
}
