/*
 * Renders app rows in the grouped detail list that NormalDetailAdapter drives. The constructor
 * stores the strategy and content type. createChildHolder prepares a recycled row by showing its
 * app section, hiding the contacts section and caching the views in an AppDetailViewHolder.
 * bindChildHolder fills that holder from an AppDetailItem. The hideCheckBoxes flag decides which
 * version texts show and whether the icon is loaded remotely from a URL or taken from the
 * installed package.
 */
package com.drarivik.kbackup.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.utils.PackageUtils;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

import java.util.List;

public final class AppDetailAdapter extends NormalDetailAdapter {

    public AppDetailAdapter(SparseArray<AppGroup> detailGroupInfos,
            SparseArray<List<AppDetailItem>> detailChildInfos, boolean noCheckboxMode, boolean editMode, int logicStrategy) {
        super(detailGroupInfos,
                detailChildInfos, noCheckboxMode, editMode);
        // The strategy value goes into the inherited mode field, next to the flags handed to the
        // base constructor.
        mode = logicStrategy;
        contentType = 13;
    }

    @Override
    protected final DetailViewHolder createChildHolder(View convertView) {
        AppDetailViewHolder holder = new AppDetailViewHolder();
        holder.clickArea = convertView.findViewById(R.id.detail_layout_apps);
        // One row layout holds several sections, so showing the app section and hiding the
        // contacts one keeps a reused view from showing leftover content.
        holder.clickArea.setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.detail_layout_contacts).setVisibility(
                View.GONE);
        holder.iconView = (NetworkImageView) convertView
                .findViewById(R.id.iv_app_icon);
        holder.nameView = (TextView) convertView.findViewById(R.id.text_app_name);
        holder.localVersionView = (TextView) convertView.findViewById(R.id.text_app_local_version);
        holder.cloudVersionView = (TextView) convertView.findViewById(R.id.text_app_cloud_version);
        holder.sizeView = (TextView) convertView.findViewById(R.id.size);
        holder.sizeView.setVisibility(View.VISIBLE);
        return holder;
    }

    @Override
    protected final void bindChildHolder(DetailViewHolder holder,
            DetailItem childItem) {
        // Both casts rely on the base adapter pairing holders made by createChildHolder with
        // AppDetailItem children; any other type throws ClassCastException.
        AppDetailViewHolder appHolder = (AppDetailViewHolder) holder;
        AppDetailItem item = (AppDetailItem) childItem;
        appHolder.nameView
                .setText(item.appName != null ? item.appName : "");
        // The pattern "#0.0" gives the size one decimal digit and at least one integer digit.
        appHolder.sizeView.setText(SizeFormatter.formatSizeWithPattern(
                item.size, "#0.0"));
        // There are three cases. With checkboxes hidden, only the local version shows. Otherwise
        // an item with no local version shows its cloud version in the local slot, so local "" and
        // cloud "2.0" displays just "2.0". With both versions, each goes to its own view. Null
        // versions become empty text.
        if (hideCheckBoxes) {
            appHolder.localVersionView.setText(item.localVersion != null ? item.localVersion : "");
            appHolder.cloudVersionView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(item.localVersion)) {
            appHolder.localVersionView.setText(item.cloudVersion != null ? item.cloudVersion : "");
            appHolder.cloudVersionView.setVisibility(View.GONE);
        } else {
            appHolder.localVersionView.setText(item.localVersion != null ? item.localVersion : "");
            appHolder.cloudVersionView.setText(item.cloudVersion != null ? item.cloudVersion : "");
            appHolder.cloudVersionView.setVisibility(View.VISIBLE);
        }
        // The icon is loaded from its URL only when checkboxes are hidden and a URL exists. The
        // package name is the load key, and the early return keeps the local icon lookup below
        // from overwriting the loaded bitmap.
        if (hideCheckBoxes && !TextUtils.isEmpty(item.iconUrl)) {
            int w = (int) context.getResources().getDimension(R.dimen.contact_photo_width);
            int h = (int) context.getResources().getDimension(R.dimen.contact_photo_height);
            DetailBitmapWorker task = new DetailBitmapWorker(
                    item.iconUrl, w, h, false);
            appHolder.iconView.loadBitmap(item.packageName, task);
            return;
        }
        // In every other case the icon comes from the installed package with that name.
        appHolder.iconView.setImageDrawable(PackageUtils
                .getAppIcon(item.packageName));
    }
}
