/*
 * Shows up to eight picture thumbnails in two rows of four, each an asynchronously loading
 * NetworkImageView. The setters pass default drawable, cache and fade-in settings to all eight
 * slots, and setLevelLayoutHeight sizes both rows alike. refreshPictures assigns one picture per
 * slot, hides the second row for four or fewer pictures, and gives the last slot a combined worker
 * over every remaining picture.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.PictureDirs;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.PictureDetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.PictureDirBitmapWorker;

import java.util.ArrayList;
import java.util.List;

public class PictureCombineView extends LinearLayout {

	private static final int MAX_SIZE_ONE_LINE = 4;

	private View mFirstLevelLayout;
	private View mSecondLevelLayout;
	private List<NetworkImageView> mImageViews;

	public PictureCombineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public PictureCombineView(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.picture_combine, this);

		mFirstLevelLayout = findViewById(R.id.first_layout);
		mSecondLevelLayout = findViewById(R.id.second_layout);
		// List order follows the position ids 1 to 8, which refreshPictures treats as slot order.
		mImageViews = new ArrayList<NetworkImageView>(MAX_SIZE_ONE_LINE * 2);
		mImageViews.add((NetworkImageView) findViewById(R.id.position_1));
		mImageViews.add((NetworkImageView) findViewById(R.id.position_2));
		mImageViews.add((NetworkImageView) findViewById(R.id.position_3));
		mImageViews.add((NetworkImageView) findViewById(R.id.position_4));
		mImageViews.add((NetworkImageView) findViewById(R.id.position_5));
		mImageViews.add((NetworkImageView) findViewById(R.id.position_6));
		mImageViews.add((NetworkImageView) findViewById(R.id.position_7));
		mImageViews.add((NetworkImageView) findViewById(R.id.position_8));
	}

	public void setDefaultDrawable(int defaultDrawable) {
		for (NetworkImageView imageView : mImageViews) {
			imageView.setDefaultDrawable(defaultDrawable);
		}
	}

	public void setImageCache(ImageCache imageCache) {
		for (NetworkImageView imageView : mImageViews) {
			imageView.setImageCache(imageCache);
		}
	}

	public void setImageFadeIn(boolean fadeIn) {
		for (NetworkImageView imageView : mImageViews) {
			imageView.setImageFadeIn(fadeIn);
		}
	}

	/**
	 * Edits the rows' existing layout params, so they must already be set, as they are once the
	 * layout is inflated.
	 */
	public void setLevelLayoutHeight(int height) {
		ViewGroup.LayoutParams layoutParams = mFirstLevelLayout.getLayoutParams();
		layoutParams.height = height;
		mFirstLevelLayout.setLayoutParams(layoutParams);
		layoutParams = mSecondLevelLayout.getLayoutParams();
		layoutParams.height = height;
		mSecondLevelLayout.setLayoutParams(layoutParams);
	}

	/**
	 * subPictures must not be null. With 5 pictures the second row shows, slots 0 to 4 load and
	 * slots 5 to 7 turn INVISIBLE; with 3 the second row is GONE and slot 3 is INVISIBLE.
	 */
	public void refreshPictures(List<Picture> subPictures) {
		int pictureSize = subPictures.size();
		int imageViewSize = mImageViews.size();

		int visibility = pictureSize > MAX_SIZE_ONE_LINE ? View.VISIBLE : View.GONE;
		mSecondLevelLayout.setVisibility(visibility);

		for (int i = 0; i < imageViewSize; ++i) {
			if (i < pictureSize) {
				NetworkImageView imageView = mImageViews.get(i);
				imageView.setVisibility(View.VISIBLE);

				Picture picture = subPictures.get(i);
				// A picture whose isFlagOne() is false is loaded with deferred decoding.
				boolean deferedDecoded = !picture.isFlagOne();
				// Reached only with eight or more pictures: the last slot gets subList(7, size),
				// so 10 pictures combine pictures 7, 8 and 9 under one key, and exactly 8 still
				// sends a single picture through PictureDirBitmapWorker.
				if (i == imageViewSize-1) {
					subPictures = subPictures.subList(imageViewSize-1, pictureSize);
					PictureDirBitmapWorker worker = new PictureDirBitmapWorker(subPictures);
					imageView.loadBitmap(buildPicturesKey(subPictures), deferedDecoded, worker);
				} else {
					PictureDetailBitmapWorker worker = new PictureDetailBitmapWorker(picture);
					imageView.loadBitmap(buildPictureKey(picture), deferedDecoded, worker);
				}
			} else {
				// if no picture, use invisible, rather than gone
				mImageViews.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	private String buildPictureKey(Picture picture) {
		return PictureDirs.getPictureName(picture);
	}

	/**
	 * Joins the names with no separator, so the combined slot's cache key depends on every picture
	 * in the group and its order.
	 */
	private String buildPicturesKey(List<Picture> pictures) {
		StringBuilder sb = new StringBuilder();
		for (Picture picture : pictures) {
			sb.append(buildPictureKey(picture));
		}
		return sb.toString();
	}
}
