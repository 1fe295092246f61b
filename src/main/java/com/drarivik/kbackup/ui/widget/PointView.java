/*
 * Shows a row of dots with one highlighted, such as a page indicator. initPoint rebuilds the row
 * with the first dot focused, and setFocusedPoint moves the highlight by swapping the images of
 * the old and new dot, whose index is kept in mTmpFocusedIndex.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.kbackup.R;

import java.util.ArrayList;
import java.util.List;

public class PointView extends LinearLayout {

	int mCurFocusedId = 0;
	private List<ImageView> mPointViews = null;
	/**
	 * Index of the highlighted dot, so a move only needs to repaint two images.
	 */
	private int mTmpFocusedIndex = 0;

	public PointView(Context context) {
		super(context);
	}

	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initPoint(Context context, int pointCount) {
		removeAllViews();
		
        // A count of 0 or 1 leaves the row empty.
        if (pointCount > 1) {
        	if (mPointViews == null) {
        		mPointViews = new ArrayList<ImageView>();
        	} else {
        		mPointViews.clear();
        	}
        	
        	// first view must display
            ImageView point = newPoint(context, 10, true);
            mPointViews.add(point);
        	mTmpFocusedIndex = 0;
            addView(point);
            
            for (int i = 1; i < pointCount; i++) 
            {
		           point = newPoint(context, 10, false);
		           mPointViews.add(point);
		           addView(point);           
            }
            
          
        }
	}
    
    /**
     * Focused dots use dot_focused, others dot_normal; setFocusedPoint swaps between the same two
     * images.
     */
    private ImageView newPoint(Context context, int paddingWidth, boolean visible) {
        ImageView point = new ImageView(context);
        if (visible) {
        	point.setImageResource(R.drawable.dot_focused);
        } else {
        	point.setImageResource(R.drawable.dot_normal);
        }
        point.setPadding(paddingWidth, 0, paddingWidth, 0);
        return point;
    }
	
	/**
	 * 设置某个位置为高亮位置
	 * @param index		高亮点的位置下标（从零开始）
	 */
	public void setFocusedPoint(int index) {
		// An index outside the list, or a call before initPoint built it, changes nothing.
		if (mPointViews != null && index >= 0 && index < mPointViews.size()) {
			if (mTmpFocusedIndex >= 0 && mTmpFocusedIndex < mPointViews.size()) {
				mPointViews.get(mTmpFocusedIndex).setImageResource(R.drawable.dot_normal);
				mPointViews.get(index).setImageResource(R.drawable.dot_focused);
			} else {
				// 原高亮下标无效时，按初始化模式重新设置所有点
				for (int i = 0; i < mPointViews.size(); i++) {
					if (i != index) {
						mPointViews.get(i).setImageResource(R.drawable.dot_normal);
						
					} else {
						mPointViews.get(i).setImageResource(R.drawable.dot_focused);	
					}
				}
			}
			
			mTmpFocusedIndex = index;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
