/*
 * Pages through PreviewBaseActivity's pictures while reusing three prebuilt views from itemViews.
 * Each position takes the view at its index mod 3, moves it into the container, and loads its
 * picture into the view's PhotoView, passing any bitmap already held in the small photo cache. The
 * page count follows the activity's picture list. Both destroyItem overloads do nothing, so a view
 * stays attached until another position takes it.
 */
package com.drarivik.kbackup.activity;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.ui.widget.networkimageview.PicturePreviewBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.ui.widget.photoview.PhotoView;

final class PreviewPagerAdapter extends PagerAdapter {

    final PreviewBaseActivity activity;

    PreviewPagerAdapter(PreviewBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a page matches only its own
        // view.
        return view.equals(object);
    }

    @Override
    public final int getCount() {
        return activity.pictures.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position,
            Object object) {
    }

    @Override
    public final void destroyItem(View view, int position, Object object) {
    }

    @Override
    public final java.lang.Object instantiateItem(ViewGroup container,
            int position) {
        Picture picture = activity.pictures.get(position);

        // three page views are recycled across all positions
        View pageView = activity.itemViews.get(position % 3);
        PhotoView ivPicture = (PhotoView) pageView.findViewById(R.id.image);
        // A view without a parent is being used for the first time and gets its default image,
        // cache and tap listener only then. An attached view is removed first, because addView
        // rejects a child that already has a parent.
        if (pageView.getParent() == null) {
            ivPicture.setDefaultDrawable(R.drawable.icon_picture_default);
            ivPicture.setImageCache(activity.imageCache);
            ivPicture.setOnPhotoTapListener(activity);
        } else {
            container.removeView(pageView);
        }
        container.addView(pageView);

        PicturePreviewBitmapWorker worker = new PicturePreviewBitmapWorker(picture);
        SmallPhotoCache cache = SmallPhotoCache.getInstance();
        Bitmap bitmap = cache.getBitmap(PreviewBaseActivity.getPicturePath(picture));
        ivPicture.loadBitmap(PreviewBaseActivity.getPicturePath(picture),
                bitmap,
                !picture.isFlagOne(), worker);
        return pageView;
    }

}
