/*
 * Shows the cloud quota as text and draws a usage bar scaled against the screen size. update reads
 * the quota and free space from the UserInfo singleton and records whether the selected size
 * exceeds the free space. updateProcess then turns the used and selected byte counts into pixel
 * widths for two bar segments, and picks colours and text for either the normal or the over-quota
 * case. isSpaceOver only reflects real data after update has run at least once.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.utils.DensityUtils;
import com.drarivik.kbackup.utils.SizeFormatter;

public class CloudSpaceInfoLayout extends FrameLayout {
	private TextView mTotalSize;
	private TextView mSelectedSize;
	
	private View mOverTag;
	private View mProgressTop;
	private View mProgressMiddle;
	private View mProgressBottom;
	
	/**
	 * Bar length in pixels that a full quota maps to. It is read once from the first element of
	 * the screen size array, so it does not follow later resizes of this view.
	 */
	private int mTotalWidth;
	private boolean mIsSpaceOver;
	
	public CloudSpaceInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public CloudSpaceInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CloudSpaceInfoLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		// Inflating into this layout must happen before the lookups below, because findViewById
		// only finds the children this call adds.
		LayoutInflater.from(context).inflate(R.layout.cloud_space_layout, this);
		
		int[] screenSize = DensityUtils.getScreenSize(context);
		mTotalWidth = screenSize[0];
		
		mTotalSize = (TextView) findViewById(R.id.cloud_total_size);
		mSelectedSize = (TextView) findViewById(R.id.cloud_selected_size);
		
		mOverTag = findViewById(R.id.cloud_over_tag);
		mProgressTop = findViewById(R.id.cloud_progress_top);
		mProgressMiddle = findViewById(R.id.cloud_progress_middle);
		mProgressBottom = findViewById(R.id.cloud_progress_bottom);
	}
	
	public boolean isSpaceOver() {
		return mIsSpaceOver;
	}
	
	/**
	 * 更新结果
	 * @param selectedFilesUsedSpace 选中文件
	 */
	public void update(boolean showSelectedFile, long selectedFilesUsedSpace) {
		
		final UserInfo ui = UserInfo.getInstance(getContext());
		//云空间总数
		final long space_quota = ui.getSpaceQuota();
		//云空间剩余量
		final long space_left_size = ui.getSpaceLeftSize();
		
		// Must be set before updateProcess, which reads it to choose the over-quota colours; a
		// selection exactly equal to the free space still counts as fitting.
		mIsSpaceOver = selectedFilesUsedSpace > space_left_size;
		
		String cloudSize = SizeFormatter.formatSizeWithPattern(space_quota, "#0.0");
		
		mTotalSize.setText("("+cloudSize+")");
		
		updateProcess(showSelectedFile, space_quota, space_left_size, selectedFilesUsedSpace);
	}

	private void updateProcess(boolean showSelectedFile, final  long space_quota,
			final long space_left_size, long selectedFilesUsedSpace) {
		
		// A zero quota would make the width divisions below divide by zero, so the bars and the
		// selected-size text keep their previous state; the total text has already been set by
		// update.
		if(space_quota == 0) {
			return;
		}
		
		//云空间已经使用的量
		final long space_used_size = space_quota - space_left_size;
		String selectedSize = SizeFormatter.formatSizeWithPattern(selectedFilesUsedSpace, "#0.0");
		
		if(showSelectedFile) {
			// The products are computed as long before the integer division, so only the final
			// result is truncated. Example: width 1080, quota 100, left 40 (used 60) and selected
			// 10 give top 648 and middle 108 + 648 = 756, so the selection is drawn after the used
			// part.
			final int processTop = (int) (mTotalWidth*space_used_size/space_quota);
			final int processMiddle = (int) (mTotalWidth*selectedFilesUsedSpace/ space_quota)+processTop;
			
			setProcess(mProgressTop, processTop);
			setProcess(mProgressMiddle, processMiddle);
			
			// The cast requires the over tag's background to be a GradientDrawable; its fill
			// colour is set in both branches below.
			GradientDrawable drawable = (GradientDrawable) mOverTag.getBackground();
			
			mProgressTop.setBackgroundResource(R.drawable.cloud_space_processbar_used);
			if(mIsSpaceOver) {
				//超过云空间
				drawable.setColor(getColor(R.color.cloud_space_process_over));
				mSelectedSize.setTextColor(getColor(R.color.cloud_space_process_over_text));
				mSelectedSize.setText(getString(R.string.cloud_space_info_size_over,selectedSize));
				mProgressMiddle.setBackgroundColor(getColor(R.color.cloud_space_process_over));
			} else {
				drawable.setColor(getColor(R.color.cloud_space_process_selected));
				mSelectedSize.setTextColor(getColor(R.color.cloud_space_title_dark));
				mSelectedSize.setText(selectedSize);
				mProgressMiddle.setBackgroundResource(R.drawable.cloud_space_processbar_selected);
			}
		} else {
			// Here the selection is treated as already inside the used space. With the same
			// numbers, middle is 648 and top is 648 - 108 = 540, so the selected segment ends
			// where the used space ends.
			final int processMiddle = (int) (mTotalWidth*space_used_size/ space_quota);
			final int processTop = processMiddle - (int) (mTotalWidth*selectedFilesUsedSpace/ space_quota);
			setProcess(mProgressTop, processTop);
			setProcess(mProgressMiddle, processMiddle);
			
			mProgressMiddle.setBackgroundResource(R.drawable.cloud_space_processbar_selected);
			mProgressTop.setBackgroundResource(R.drawable.cloud_space_processbar_used);
			mSelectedSize.setTextColor(getColor(R.color.cloud_space_title_dark));
			mSelectedSize.setText(selectedSize);
		}
	}
	
	private String getString(int res, Object...objects) {
		return getContext().getString(res, objects);
	}
	
	private int getColor(int res) {
		return getContext().getResources().getColor(res);
	}
	
	/**
	 * Changes only the width on the view's existing layout params, so the view must already have
	 * params from inflation; setLayoutParams then requests a new layout.
	 */
	private void setProcess(View procress, int width) {
		ViewGroup.LayoutParams params = procress.getLayoutParams();
		params.width = width;
		procress.setLayoutParams(params);
	}
}
