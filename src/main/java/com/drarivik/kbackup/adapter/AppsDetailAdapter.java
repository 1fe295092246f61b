/*
 * Binds app rows in a detail list built on DetailNormalAndEmptyGroupMixedAdapter, tagging itself
 * with category 13. createHolder shows the apps section of the row layout, hides the contacts
 * section, and caches the views it needs. bindHolder then fills in the name, the formatted size,
 * the version texts and the icon. The inherited cloudMode flag decides which version texts appear
 * and whether the icon is loaded remotely or taken from the installed app.
 */
package com.drarivik.kbackup.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.videomove.FileSizeFormatter;
import com.drarivik.kbackup.utils.ImageUtils;

import java.util.List;

/**
 * <p>
 * Title: AppsDetailAdapter
 * </p>
 * <p>
 * Description: 详情应用Adapter
 * </p>
 */
public class AppsDetailAdapter extends DetailNormalAndEmptyGroupMixedAdapter {

    /**
     * The group and item arrays go to the superclass. detailMainFlag and category are inherited
     * fields that are set only after super returns.
     */
    public AppsDetailAdapter(SparseArray<AppsGroup> groupArr,
            SparseArray<List<AppsItem2>> itemListArr, boolean firstLaunch,
            boolean hasBackupItem, int detailMainFlag) {
        super(groupArr, itemListArr, firstLaunch, hasBackupItem);
        this.detailMainFlag = detailMainFlag;
        category = 13;
    }

    @Override
    protected ChildViewHolder createHolder(View v) {
        AppsViewHolder holder = new AppsViewHolder();
        holder.contentLayout = v.findViewById(R.id.detail_layout_apps);
        holder.contentLayout.setVisibility(View.VISIBLE);
        v.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
        holder.iconView = (NetworkImageView) v.findViewById(R.id.iv_app_icon);
        holder.nameText = (TextView) v.findViewById(R.id.text_app_name);
        holder.localVersionText = (TextView) v.findViewById(R.id.text_app_local_version);
        holder.cloudVersionText = (TextView) v.findViewById(R.id.text_app_cloud_version);
        holder.sizeText = (TextView) v.findViewById(R.id.size);
        holder.sizeText.setVisibility(View.VISIBLE);
        return holder;
    }

    @Override
    protected void bindHolder(ChildViewHolder holder, DetailItem item) {
        AppsViewHolder viewHolder = (AppsViewHolder) holder;
        AppsItem2 detailItem = (AppsItem2) item;
        // Null strings are bound as "" here and in bindVersions so each text is set on every bind.
        // A recycled row then never keeps the previous item's value.
        viewHolder.nameText.setText(detailItem.name != null ? detailItem.name : "");
        viewHolder.sizeText.setText(FileSizeFormatter
                .format(detailItem.size));
        bindVersions(viewHolder, detailItem);
        bindIcon(viewHolder, detailItem);

    }

    /**
     * Group headers get no app-specific binding; the empty body keeps whatever the superclass
     * does.
     */
    @Override
    protected void bindGroupView(View view, DetailGroup item, int category) {

    }

    /**
     * Three cases. In cloud mode only the local version text is shown. Otherwise, an empty
     * localVersion puts cloudVersion into the local-version text and hides the cloud text, so
     * localVersion "" with cloudVersion "2.0" shows just "2.0". Otherwise both texts are shown.
     * Each branch sets the cloud text's visibility because rows are recycled.
     */
    private void bindVersions(AppsViewHolder viewHolder, AppsItem2 detailItem){
        if (cloudMode) {
            viewHolder.localVersionText.setText(detailItem.localVersion!=null?detailItem.localVersion:"");
            viewHolder.cloudVersionText.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(detailItem.localVersion)) {
            viewHolder.localVersionText.setText(detailItem.cloudVersion!=null?detailItem.cloudVersion:"");
            viewHolder.cloudVersionText.setVisibility(View.GONE);
        } else {
            viewHolder.localVersionText.setText(detailItem.localVersion!=null?detailItem.localVersion:"");
            viewHolder.cloudVersionText.setText(detailItem.cloudVersion!=null?detailItem.cloudVersion:"");
            viewHolder.cloudVersionText.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * In cloud mode with a non-empty photoUrl, the icon is loaded from that URL, keyed by
     * packageName and sized from the contact_photo dimensions cast to int, which drops any
     * fraction. In every other case the icon comes from ImageUtils.getAppIcon for the package.
     */
    private void bindIcon(AppsViewHolder viewHolder, AppsItem2 detailItem){
        if (cloudMode && !TextUtils.isEmpty(detailItem.photoUrl)) {
            int photoWidth = (int) context.getResources().getDimension(
                    R.dimen.contact_photo_width);
            int photoHeight = (int) context.getResources().getDimension(
                    R.dimen.contact_photo_height);
            DetailBitmapWorker params = new DetailBitmapWorker(
                    detailItem.photoUrl, photoWidth, photoHeight, false);
            viewHolder.iconView.loadBitmap(detailItem.packageName,
                    params);
        } else {
            viewHolder.iconView.setImageDrawable(ImageUtils
                    .getAppIcon(detailItem.packageName));
        }

    }

}
