/*
 * Adapts PullZoomLayout to a scrollable content view, either a ListView or any other view.
 * Pull-to-zoom is allowed only while that view is scrolled to its top. The view is resized to the
 * height given on layout updates and scrolled back to the top after a reset or once the animation
 * finishes.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ScrollPullZoomLayout extends PullZoomLayout {

    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_LIST = 1;

    protected int mViewType = VIEW_TYPE_NORMAL;
    protected View mScrollView = null;

    public ScrollPullZoomLayout(Context context) {
        super(context);
    }

    public ScrollPullZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollPullZoomLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMainView(View mainView) {
        mScrollView = mainView;
        super.setMainView(mScrollView);
    }

    /**
     * Uses view as the main view and the child with childViewId as the scrolling view, and makes
     * this layout that child's touch listener. If no child matches, mScrollView is null and the
     * type stays normal.
     */
    public void setMainView(View view, int childViewId) {
        mMainView = view;

        if (mMainView != null) {
            mScrollView = mMainView.findViewById(childViewId);
            // The type is reset before the lookup so an earlier ListView choice does not carry
            // over to a non-list child.
            mViewType = VIEW_TYPE_NORMAL;
            if (mScrollView != null) {
                mScrollView.setOnTouchListener(this);
                updateViewType();
            }
        }
    }

    private void updateViewType() {
        if (mScrollView instanceof ListView) {
            mViewType = VIEW_TYPE_LIST;
        }
    }

    @Override
    public void resetToNormal() {
        super.resetToNormal();
        scrollToTop();
    }

    @Override
    protected void onLayoutUpdate(int height) {
        super.onLayoutUpdate(height);
        if (mScrollView != null) {
            ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
            params.height = height;
            mScrollView.setLayoutParams(params);
        }
    }

    @Override
    protected boolean canPullZoom() {
        // The base layout must allow the pull first; the scroll-position check only narrows that
        // result.
        boolean result = super.canPullZoom();

        if (result) {
            if (mViewType == VIEW_TYPE_LIST) {
                result = checkListView();
            } else {
                result = checkNormalView();
            }
        }

        return result;
    }

    private boolean checkListView() {
        boolean result = false;

        ListView listView = (ListView) mScrollView;
        if (listView != null) {
            // An empty list counts as being at the top. Otherwise the first item must be position
            // 0 with its top edge exactly at the list's top, so a partly scrolled first row blocks
            // zooming.
            View c = listView.getChildAt(0);

            if (c == null) {
                result = true;
            } else {
                result = (listView.getFirstVisiblePosition() == 0) &&
                                        (c.getTop() == 0);
            }
        }

        return result;
    }

    private boolean checkNormalView() {
        return mScrollView.getScrollY() == 0;
    }

    @Override
    protected void afterAnimation() {
        scrollToTop();
    }

    public void scrollToTop() {
        if (mScrollView != null) {
            // Lists scroll by selecting position 0; other views are scrolled to offset 0,0.
            if (mViewType == VIEW_TYPE_LIST) {
                ((ListView) mScrollView).setSelection(0);
            } else {
                mScrollView.scrollTo(0, 0);
            }
        }
    }
}
