/*
 * Shows a horizontal progress bar plus a percentage label, both from an inflated layout.
 * setProgress stores the value and, only when it changed, resizes the bar's layout width in
 * proportion to a total width and updates the text.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.utils.DensityUtils;

public class RunningProgressBar extends LinearLayout {

    private ProgressBar mProgressBar = null;
    private FrameLayout mFrameLayout = null;
    private TextView mTextView = null;

    private float mProgress = 0;

    private int mProgressWidthMin = 0;
    private int mProgressWidthMax = 0;

    public RunningProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public RunningProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.running_progress_view, this);
        mProgressBar = (ProgressBar) findViewById(R.id.running_progress_bar);
        mFrameLayout = (FrameLayout) findViewById(R.id.progress_bar_bg_layout);
        mTextView = (TextView) findViewById(R.id.running_progress_bar_text_view);

        // The lower bound of 8dp keeps a sliver of bar visible at low progress. The upper value
        // comes from a dimension resource.
        mProgressWidthMin = DensityUtils.dipToPx(context, 8.0f);
        mProgressWidthMax = getResources().getDimensionPixelSize(
                R.dimen.main_top_view_running_progress_bar_width);
    }

    public int getProgressBarWidth() {
        return mProgressBar.getWidth();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        if (progress != mProgress) {
            mProgress = progress;
            layoutProgress();
            refreshTextView();
        }
    }

    private void refreshTextView() {
        // The cast truncates, so 42.7 shows as "42%".
        mTextView.setText((int) mProgress + "%");
    }

    private void layoutProgress() {
        ViewGroup.LayoutParams layoutParams = mProgressBar.getLayoutParams();
        int layoutTotalWidth = getTotalWidth();
        // Width is total * progress / 100. With a total of 300 px, 50 gives 150 px, while 1 gives
        // 3 px and is raised to the 8dp minimum.
        int progressBarWidth = (int) ((float) layoutTotalWidth * (mProgress / 100f));
        progressBarWidth = Math.max(mProgressWidthMin, progressBarWidth);
        layoutParams.width = progressBarWidth;
        mProgressBar.setLayoutParams(layoutParams);
    }

    private int getTotalWidth() {
        // The dimension resource wins when nonzero. Otherwise the frame's current width is used;
        // that width is 0 before layout, which leaves only the minimum width.
        if (mProgressWidthMax != 0) {
            return mProgressWidthMax;
        }
        return mFrameLayout.getWidth();
    }
}
