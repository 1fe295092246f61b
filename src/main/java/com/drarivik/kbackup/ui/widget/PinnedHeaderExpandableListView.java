/*
 * Draws a header view pinned over the top of an expandable list, filled for the group of the first
 * visible row, and slides it up as the next group's row reaches it. The adapter must also
 * implement PinnedHeaderAdapter, which decides the header state, fills the header and receives
 * taps on it. onMeasure sizes the header, onLayout configures and places it, and dispatchDraw
 * draws it over the rows. Touches inside the header are claimed, vertical drags go to an
 * OnSlideChangeListener, and enableScroll can drop all move events.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.drarivik.kbackup.ui.util.SizeResolver;

public class PinnedHeaderExpandableListView extends ExpandableListView {


    /**
     * Both setAdapter overloads cast to this interface, so an adapter without it fails with a
     * ClassCastException.
     */
    public static interface PinnedHeaderAdapter {
        /**
         * 返回位置的pinned header视图的状态。
         *
         * @param groupPosition 要绘制pinned header的组（例如，组标题）位置
         * @param childPosition 想要的视图的位置，从列表的顶部开始
         * @return PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE 或者
         * PINNED_HEADER_PUSHED_UP
         */
        int getPinnedHeaderState(int groupPosition, int childPosition);


        /**< 配置pinned header视图为指定的组位置的调用 */
        void configurePinnedHeader(View header, int position);

        /**
         * Called when a tap is released on the header, with its coordinates and the group last
         * configured.
         */
        void configureheaderBtn(View header, float x, float y, int position);

        /**
         * Asked by drawDivider with the flat position of the row after a divider; returning true
         * leaves that divider undrawn.
         */
        boolean getIsHaveHeader(int childPosition);

        int getGroupCount();

        int PINNED_HEADER_GONE = 0;    /**< 模式 pinned header gone. */
        int PINNED_HEADER_VISIBLE = 1;    /**< 模式 pinned header visible.  */
        int PINNED_HEADER_PUSHED_UP = 2;    /**< push up的模式.  */

    }


    private static final int MAX_ALPHA = 255;
    /**
     * Group last passed to configurePinnedHeader; a tap on the header reports this group to the
     * adapter.
     */
    private int mGroupPosition = 0;
    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Only while true is the header drawn and are touches in its rectangle claimed.
     */
    private boolean mHeaderViewVisible;
    /**
     * Cached in onMeasure and used for layout and as the touch rectangle from the top-left corner.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    /**
     * Press point recorded on ACTION_DOWN; move and up events are measured from it.
     */
    private float mDownX;
    private float mDownY;
    private boolean mbCanScroll = true;
    private OnSlideChangeListener mOnSlideChangeListener;
    private OnTouchingListListener mOnTouchingListListener;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        initViews();
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        mOnSlideChangeListener = listener;
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    //初始化一些视图.
    private void initViews() {
        SizeResolver.resolve(this);
    }

    /**
     * A non-null header turns off fading edges and a null one hides it; requestLayout then sizes
     * and configures it.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView == null) {
            mHeaderViewVisible = false;
        }
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }
    public View getPinnedHeaderView()
    {
        if (mHeaderView!=null)
            return mHeaderView;

        return null;
    }

    public void hiddenPinnedHeaderView(){
        mHeaderViewVisible=false;
        mHeaderView=null;
        requestLayout();
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs; the size is cached for layout and hit testing.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            int group = getFirstVisiblePosition();
            configureHeaderView(group);
            // Places the header at the top-left with its cached size after every list layout.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
        }
    }

    /**
     * Takes the flat position of the first visible row. Example: if that row is flat 5 in group 1
     * and group 2 starts at flat 6, a pushed-up answer is kept; if group 2 starts at 9, it is
     * lowered to visible.
     */
    public void configureHeaderView(int group) {
        if (mAdapter == null || mHeaderView == null) {
            return;
        }
        int state = PinnedHeaderAdapter.PINNED_HEADER_GONE;
        long childPosition = getExpandableListPosition(group);
        int groupPosition = getPackedPositionGroup(childPosition);
        // Stays -1 for the last group, so the test below always lowers pushed up to visible.
        int nextGroupPosition = -1;
        if (groupPosition + 1 < mAdapter.getGroupCount()) {
            long position = getPackedPositionForGroup(groupPosition + 1);
            nextGroupPosition = getFlatListPosition(position);
        }

        // The adapter is asked with the next group's index and the flat row position, not the
        // current group.
        state = mAdapter.getPinnedHeaderState(groupPosition + 1, group);
        if (nextGroupPosition != group + 1) {//下一组不紧跟在首个可见项之后时不上推
            if (state == 2) {
                state = 1;
            }

        }
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
                mHeaderViewVisible = false;
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                configurePinnedHeader(mHeaderView, groupPosition, MAX_ALPHA);
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                if (firstView == null) {
                    if (mHeaderView.getTop() != 0) {
                        mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                    }
                    mHeaderViewVisible = true;
                    break;
                } else {
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    int y;
                    int alpha;
                    // The header slides up by as much as the first row's bottom falls short of its
                    // height, and alpha drops in step. Example: height 60 and bottom 45 give y =
                    // -15 and alpha = 255 * 45 / 60 = 191 in integer math.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = MAX_ALPHA;
                    }
                    configurePinnedHeader(mHeaderView, groupPosition, alpha);
                    if (mHeaderView.getTop() != y) {
                        mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                    }
                    mHeaderViewVisible = true;
                    break;
                }
            }
        }
    }

    /**
     * Records the group, lets the adapter fill the header, then measures it at the list width
     * minus list padding, with a height spec from the bits of its LayoutParams height.
     */
    private void configurePinnedHeader(View header, int position, int alpha) {
        if (mAdapter == null) {
            return;
        }
        mGroupPosition = position;

        mAdapter.configurePinnedHeader(mHeaderView, position);
        int widthSpec;
        int heightSpec;

        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        int mode = MeasureSpec.getMode(lp.height);
        int size = MeasureSpec.getSize(lp.height);
        widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(), MeasureSpec.EXACTLY);
        heightSpec = MeasureSpec.makeMeasureSpec(size, mode);

        mHeaderView.requestLayout();
        mHeaderView.measure(widthSpec, heightSpec);

    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOnTouchingListListener!=null) {
            mOnTouchingListListener.onTouching(ev);
        }
        if (mHeaderViewVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    // Fires on every release while the header is visible, whether or not it lands
                    // on the header.
                    if (mOnSlideChangeListener != null) {
                        mOnSlideChangeListener.onSlideChangeEnd();
                    }
                    // A tap counts only when released inside the header and the finger moved at
                    // most the header's width across and height down.
                    if (x <= mHeaderViewWidth && y <= mHeaderViewHeight && dx <= mHeaderViewWidth && dy <= mHeaderViewHeight) {
                        if (mHeaderView != null) {
                            mAdapter.configureheaderBtn(mHeaderView, x, y, mGroupPosition);
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mOnSlideChangeListener!=null){
                        mOnSlideChangeListener.onSlideChange(ev.getY()-mDownY);
                    }
                    break;


            }
        }

        boolean bRet = false;
        // Exceptions from the list's own touch handling are caught and reported as an unconsumed
        // event.
        try {
            bRet = super.onTouchEvent(ev);
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }


    /**
     * Start comes from every press in onInterceptTouchEvent; change and end only come from
     * onTouchEvent while the header is visible.
     */
    public interface OnSlideChangeListener {

        void onSlideChangeStart();

        void onSlideChange(float f);

        void onSlideChangeEnd();

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        switch (ev.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                mDownX = ev.getX();
                mDownY = ev.getY();
                if (mOnSlideChangeListener!=null){
                    mOnSlideChangeListener.onSlideChangeStart();
                }
                // A press inside the visible header area is intercepted. Otherwise control falls through
                // to the default case without a break, so the list decides.
                if (mHeaderViewVisible && mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                    // Claiming the press sends the rest of the gesture to this view's onTouchEvent
                    // instead of the rows.
                    bRet = true;
                    break;
                }
            default:
                bRet = super.onInterceptTouchEvent(ev);
                break;
        }

        return bRet;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only move events are dropped, so presses and releases still reach the rows and taps keep
        // working.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !mbCanScroll) {
            return true;
        }


        return super.dispatchTouchEvent(ev);
    }

    public void enableScroll(boolean bIsEnable) {
        mbCanScroll = bIsEnable;
    }

    /**
     * Skips the divider when the adapter reports a header at childIndex + 1 + first visible
     * position; first visible 10 and childIndex 2 ask about 13. A ColorDrawable is drawn clipped
     * to the bounds.
     */
    void drawDivider(Canvas canvas, Rect bounds, int childIndex) {
        if (!mAdapter.getIsHaveHeader(childIndex + 1 + getFirstVisiblePosition())) {
            final Drawable divider = getDivider();
            boolean isColorDrawable = divider instanceof ColorDrawable;
            if (!isColorDrawable) {
                divider.setBounds(bounds);
            } else {
                canvas.save();
                canvas.clipRect(bounds);
            }
            divider.draw(canvas);
            if (isColorDrawable) {
                canvas.restore();
            }
        }
    }

    /**
     * Receives every event passed to onTouchEvent before the header or list handle it.
     */
    public interface OnTouchingListListener {
        void onTouching(MotionEvent ev);
    }

    public void setOnTouchingListListener(OnTouchingListListener l) {
        mOnTouchingListListener = l;
    }

}
