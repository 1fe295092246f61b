/*
 * Shows a guide bubble in a PopupWindow next to an anchor view, either above or below it. The
 * constructor inflates the bubble layout and hands it to the nested helper, which owns the
 * PopupWindow and sets it to wrap its content and close on touches outside it. Callers replace the
 * bubble's content with addContentView, pick a side with setTop or setBottom, then call show,
 * which measures the bubble, works out coordinates from the anchor's screen position and opens the
 * window there. hide and the dismiss listener act on the same helper.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.drarivik.kbackup.R;

public class NewGuidePopupWindow implements OnDismissListener {

    /**
     * Created before the layout is inflated and kept for the object's whole life; every show, hide
     * and listener call goes through it.
     */
    private PopupWindowHelper mPopupWindowHelper;
    private Context mContext;

    private View mRootView;
    private ViewGroup mContentViewGroup;

    /**
     * Chooses the side used by show: true places the bubble above the anchor, false (the default)
     * below it.
     */
    private boolean mIsTop;

    public NewGuidePopupWindow(Context context) {
        // initData must run first, because initView hands the inflated root to the helper that
        // initData creates.
        initData(context);
        initView();
    }

    private void initData(Context context) {
        mContext = context;
        mPopupWindowHelper = new PopupWindowHelper(this, context);
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = mInflater.inflate(R.layout.new_guide_popup_window_layout, null);
        mContentViewGroup = (ViewGroup) mRootView.findViewById(R.id.popup_window_content);
        mPopupWindowHelper.setRootView(mRootView);
        // Needs the root view set on the line before, since preShowPopupWindow does nothing while
        // the helper's root is null.
        mPopupWindowHelper.preShowPopupWindow();

    }

    public void setTop() {
        mIsTop = true;
    }

    public void setBottom() {
        mIsTop = false;
    }

    public void addContentView(View contentView) {
        if (contentView != null && mContentViewGroup != null) {
            // Earlier content is removed first, so the bubble holds only the latest view; a null
            // view leaves the old content in place.
            mContentViewGroup.removeAllViews();
            mContentViewGroup.addView(contentView);
        }
    }

    public void show(View parent, int xOffset) {
        if (parent != null) {
            View anchor = parent;
            int[] location = new int[2];
            // Screen coordinates are read because the window is placed below with LEFT|TOP gravity
            // and absolute x and y.
            anchor.getLocationOnScreen(location);

            mRootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int popupwindowWidth = mRootView.getMeasuredWidth();
            int popupwindowHeight = mRootView.getMeasuredHeight();

            // Puts the bubble's right edge at the anchor's left edge, then shifts it by xOffset:
            // an anchor at x 300, a 200 px bubble and an offset of 50 give x 150, so the bubble
            // spans 150 to 350.
            int x = location[0] - popupwindowWidth + xOffset;
            int y;
            if (mIsTop) {
                mContentViewGroup.setBackgroundResource(R.drawable.orange_bottom_bubble_bg);
                popupwindowWidth = mRootView.getMeasuredWidth();
                popupwindowHeight = mRootView.getMeasuredHeight();
                // The bubble's bottom meets the anchor's top: an anchor top of 500 and a bubble
                // height of 120 give y 380.
                y = location[1] - popupwindowHeight;
            } else {
                mContentViewGroup.setBackgroundResource(R.drawable.orange_top_bubble_bg);
                // Below the anchor, the bubble's top starts at the anchor's bottom edge.
                y = location[1] + anchor.getMeasuredHeight();
            }

            // Dismissing first lets a bubble already on screen be opened again at the newly
            // computed position.
            if(mPopupWindowHelper.isShowing()) {
                mPopupWindowHelper.dismiss();
            }
            mPopupWindowHelper.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
        }
    }

    /**
     * Returns true only when a showing window was dismissed, false when nothing was visible.
     */
    public boolean hide() {
        boolean ret = false;
        if (mPopupWindowHelper != null && mPopupWindowHelper.isShowing()) {
            mPopupWindowHelper.dismiss();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onDismiss() {
    }

    /**
     * The listener is set on the underlying PopupWindow, so it also runs when the window closes
     * from an outside touch.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        if (mPopupWindowHelper != null) {
            mPopupWindowHelper.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Owns the PopupWindow; setRootView must come before preShowPopupWindow, and that before
     * showAtLocation, for the window to have content.
     */
    public static class PopupWindowHelper {

        PopupWindow mWindow;
        private View mRootView;
        private Drawable mBackground;
        private Context mContext;
        final NewGuidePopupWindow mOwner;

        public PopupWindowHelper(NewGuidePopupWindow popupWindow, Context context) {
            mOwner = popupWindow;
            mBackground = null;
            mContext = context;
            init();
        }

        private void init() {
            initWindowManager();
        }

        private void initWindowManager() {
            mWindow = new PopupWindow(mContext);
            mWindow.setTouchInterceptor(getOnTouchListener());
            mWindow.setWidth(LayoutParams.WRAP_CONTENT);
            mWindow.setHeight(LayoutParams.WRAP_CONTENT);
            mWindow.setTouchable(true);
            // With outside touches enabled the window receives ACTION_OUTSIDE events, which the
            // interceptor set above uses to close it.
            mWindow.setOutsideTouchable(true);
        }

        private OnTouchListener getOnTouchListener() {
            return new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch outside closes the window; returning false in every case passes the
                    // event on to normal handling.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mWindow.dismiss();
                        return false;
                    }
                    return false;
                }
            };
        }

        public void setRootView(View rootView) {
            mRootView = rootView;
        }

        public void setRootView(int res) {
            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setRootView(inflator.inflate(res, null));
        }

        public void preShowPopupWindow() {
            if (null != mRootView) {
                if (null == mBackground)
                    mWindow.setBackgroundDrawable(new BitmapDrawable());
                else
                    mWindow.setBackgroundDrawable(mBackground);
                mWindow.setContentView(mRootView);
            }
        }

        public void setBackgroundDrawable(Drawable background) {
            mBackground = background;
        }

        public void dismiss() {
            mWindow.dismiss();
        }

        public boolean isShowing() {
            // A null window counts as not showing instead of throwing.
            return (mWindow == null) ? false : mWindow.isShowing();
        }

        public void setOnDismissListener(OnDismissListener onDismissListener) {
            mWindow.setOnDismissListener(onDismissListener);
        }

        public void showAtLocation(View parent, int gravity, int x, int y) {
            try {
                // Any exception from showing the window is caught and ignored, so show then
                // returns with no popup visible.
                mWindow.showAtLocation(parent, gravity, x, y);
            } catch (Exception e) {
            }
        }
    }

}
