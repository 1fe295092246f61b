package com.drarivik.kbackup.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.NumberAnimTextView;

/**
 * Row animations of the cloud category list. Rows are addressed by adapter position; a position
 * whose row is not on screen has no child view and is skipped.
 */
public final class ListItemAnimator {
    private static ListItemAnimator instance;

    /**
     * Each row starts this much later than the one before it.
     */
    private static final long STEP_DELAY = 80L;
    private static final long DURATION = 300L;

    public static ListItemAnimator getInstance() {
        if (instance == null) {
            instance = new ListItemAnimator();
        }
        return instance;
    }

    /**
     * Time until the last of count staggered rows has finished. For example, 5 rows take 4 steps
     * of 80 ms plus one 300 ms animation, 620 ms.
     */
    public final long getDuration(int count) {
        if (count <= 0) {
            return 0L;
        }
        return (count - 1) * STEP_DELAY + DURATION;
    }

    /**
     * Fades the row's count texts out, so the restore check box can take their place once the
     * restore state is applied.
     */
    public final void animateToRestore(ListView listView, int position, int delay) {
        View subText = findRowView(listView, position, R.id.sub_text_layout);
        if (subText != null) {
            subText.startAnimation(createFade(false, delay));
        }
    }

    /**
     * Fades the row's count texts back in when the list returns to the backup list.
     */
    public final void animateToBackup(ListView listView, int position, int delay) {
        View subText = findRowView(listView, position, R.id.sub_text_layout);
        if (subText != null) {
            subText.setVisibility(View.VISIBLE);
            subText.startAnimation(createFade(true, delay));
        }
    }

    /**
     * Counts the row's added-items label up to count. A count of 0 or less shows nothing.
     */
    public final void animateAddCount(ListView listView, int position, int count) {
        View view = findRowView(listView, position, R.id.tv_addcount);
        if (view instanceof NumberAnimTextView && count > 0) {
            NumberAnimTextView addCount = (NumberAnimTextView) view;
            addCount.setVisibility(View.VISIBLE);
            addCount.init(count);
            addCount.startNumberAnimation(0);
        }
    }

    /**
     * Drops any row animation still attached, leaving the views as the adapter set them.
     */
    public final void resetItem(ListView listView, int position) {
        View subText = findRowView(listView, position, R.id.sub_text_layout);
        if (subText != null) {
            subText.clearAnimation();
        }
        View addCount = findRowView(listView, position, R.id.tv_addcount);
        if (addCount != null) {
            addCount.clearAnimation();
        }
    }

    private static View findRowView(ListView listView, int position, int viewId) {
        if (listView == null) {
            return null;
        }
        int first = listView.getFirstVisiblePosition();
        if (position < first) {
            return null;
        }
        View row = listView.getChildAt(position - first);
        return row == null ? null : row.findViewById(viewId);
    }

    /**
     * fadeIn true goes from transparent to opaque, false the other way. The end state is kept.
     */
    private static Animation createFade(boolean fadeIn, int delay) {
        AlphaAnimation animation = fadeIn ? new AlphaAnimation(0.0f, 1.0f)
                : new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(DURATION);
        animation.setStartOffset(delay * STEP_DELAY);
        animation.setFillAfter(true);
        return animation;
    }
}
