/*
 * Animates the visible cells of a GridView. It shrinks and fades a batch of items out, pops a
 * count badge or a done icon in, and restores a single item's badge. Adapter positions are mapped
 * to child views through getFirstVisiblePosition, so positions that are off screen are skipped
 * without error. For a batch, it counts started animations in pendingCount, polls that count on a
 * java.util.Timer, and reports completion to the one shared FinishCallback; that call runs on the
 * Timer's background thread, not the UI thread.
 */
package com.drarivik.kbackup.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.ItemViewHolder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class GridItemAnimator {
    private static GridItemAnimator instance;
    /**
     * Number of item animations that have started but not yet ended; the timer task treats zero or
     * less as finished.
     */
    int pendingCount = 0;
    /**
     * Only the most recent timer is kept here; a new batch cancels the previous one before
     * scheduling its own.
     */
    Timer timer = null;
    TimerTask timerTask = null;
    FinishCallback callback = null;

    public static GridItemAnimator getInstance() {
        if (instance == null) {
            instance = new GridItemAnimator();
        }
        return instance;
    }

    public final void animateItemsOut(GridView gridView, List<Integer> list) {
        if (gridView == null) {
            return;
        }
        // A null list counts as a batch that is already finished, so the callback gets true at
        // once and no timer is started.
        if (list == null) {
            if (this.callback != null) {
                this.callback.onFinished(true);
            }
            return;
        }
        // Raised once for each position with a visible child, as its animation is started.
        this.pendingCount = 0;
        for (int i = 0; i < list.size(); i++) {
            int intValue = list.get(i).intValue();
            if (gridView != null) {
                View view = null;
                // The child index is the position minus the first visible position. With the first
                // visible position at 8, position 10 is child 2, while position 5 is above the
                // screen and yields no view; a position past the last visible child also gets null
                // from getChildAt.
                int firstVisiblePosition = gridView.getFirstVisiblePosition();
                if (intValue >= firstVisiblePosition) {
                    view = gridView.getChildAt(intValue - firstVisiblePosition);
                }
                if (view != null) {
                    final ItemViewHolder itemViewHolder = new ItemViewHolder(view);
                    // Shrinks the badge to nothing over 300 ms while it fades from full to half
                    // opacity.
                    AnimationSet createScaleFadeSet = createScaleFadeSet(false, 300);
                    final boolean z = false;
                    createScaleFadeSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public final void onAnimationStart(Animation animation) {
                            // When the animation starts, the count text stays visible (0 is
                            // View.VISIBLE), the done icon is hidden (4 is View.INVISIBLE), and
                            // the progress view is reset to 0 and shown.
                            itemViewHolder.tipsText.setVisibility(0);
                            itemViewHolder.tipsIcon.setVisibility(4);
                            itemViewHolder.progressView.setProgress(0.0f);
                            itemViewHolder.progressView.setVisibility(0);
                        }

                        @Override
                        public final void onAnimationEnd(Animation animation) {
                            itemViewHolder.tipsText.setVisibility(4);
                            itemViewHolder.tipsIcon.setVisibility(4);
                            // This decrement is what lets the polling timer finish; an animation
                            // whose end callback never fires keeps the batch pending.
                            GridItemAnimator.this.pendingCount--;
                            if (z && GridItemAnimator.this.callback != null) {
                                GridItemAnimator.this.callback.onFinished(false);
                            }
                        }
                    });
                    // Incremented only when an animation actually starts, so positions with no
                    // visible view do not delay completion. If no position is visible, the timer
                    // reports true on its first run.
                    this.pendingCount++;
                    itemViewHolder.tipsText.startAnimation(createScaleFadeSet);
                }
            }
        }
        // Poll until every item animation has ended, then notify and stop the timer
        if (this.timer != null) {
            // Cancelling the old timer discards its scheduled task, so an earlier batch that had
            // not finished never calls the callback.
            this.timer.cancel();
        }
        // The task captures this local timer rather than the field, so it can stop its own timer
        // even after a newer batch has replaced the field.
        final Timer newTimer = new Timer();
        this.timer = newTimer;
        this.timerTask = new TimerTask() {
            @Override
            public final void run() {
                // Once the count reaches zero, the task reports true, stops its timer, and clears
                // the timer and task fields only if they still refer to this timer and task.
                if (GridItemAnimator.this.pendingCount <= 0) {
                    if (GridItemAnimator.this.callback != null) {
                        GridItemAnimator.this.callback.onFinished(true);
                    }
                    newTimer.cancel();
                    if (GridItemAnimator.this.timer == newTimer) {
                        GridItemAnimator.this.timer = null;
                    }
                    cancel();
                    if (GridItemAnimator.this.timerTask == this) {
                        GridItemAnimator.this.timerTask = null;
                    }
                }
            }
        };
        // The first check runs after 300 ms, the length of the item animation, and then every 100
        // ms; animations that end at 310 ms are noticed at the 400 ms check.
        this.timer.schedule(this.timerTask, 300L, 100L);
    }

    public final void animateBadgeUpdate(GridView gridView, int i, int i2) {
        if (gridView == null) {
            return;
        }
        View view = null;
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        if (i >= firstVisiblePosition) {
            view = gridView.getChildAt(i - firstVisiblePosition);
        }
        if (view != null) {
            final ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            // A count of 0 means done, and the done icon pops in instead of a number. Otherwise
            // the count, say 3, is written into the text on a blue background before the animation
            // runs.
            final boolean z = i2 == 0;
            if (!z) {
                itemViewHolder.tipsIcon.setVisibility(4);
                itemViewHolder.tipsText.setBackgroundResource(R.drawable.tips_blue);
                itemViewHolder.tipsText.setText(i2 + "");
            }
            // Grows from zero to full size over 500 ms while it fades from half to full opacity.
            AnimationSet createScaleFadeSet = createScaleFadeSet(true, 500);
            createScaleFadeSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                    // The ring image turns green for done and blue for a pending count, and only
                    // the element that is being shown remains visible.
                    if (z) {
                        itemViewHolder.tipsIcon.setVisibility(0);
                        itemViewHolder.tipsText.setVisibility(4);
                        itemViewHolder.progressView.setVisibility(4);
                        itemViewHolder.cycleIcon.setImageResource(R.drawable.cycle_green);
                        return;
                    }
                    itemViewHolder.tipsIcon.setVisibility(4);
                    itemViewHolder.tipsText.setVisibility(0);
                    itemViewHolder.cycleIcon.setImageResource(R.drawable.cycle_blue);
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    if (z) {
                        itemViewHolder.tipsIcon.setVisibility(0);
                        itemViewHolder.tipsText.setVisibility(4);
                    } else {
                        itemViewHolder.tipsIcon.setVisibility(4);
                        itemViewHolder.tipsText.setVisibility(0);
                    }
                    // The callback is called here with no null check, so setCallback must already
                    // hold a non-null callback when this animation ends. It receives false, unlike
                    // the batch completion, which passes true.
                    GridItemAnimator.this.callback.onFinished(false);
                }
            });
            // The animation goes on whichever element is being shown: the done icon or the count
            // text.
            if (z) {
                itemViewHolder.tipsIcon.startAnimation(createScaleFadeSet);
            } else {
                itemViewHolder.tipsText.startAnimation(createScaleFadeSet);
            }
        }
    }

    public final void animateItemReset(GridView gridView, int i) {
        if (gridView == null) {
            return;
        }
        View view = null;
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        if (i >= firstVisiblePosition) {
            view = gridView.getChildAt(i - firstVisiblePosition);
        }
        if (view != null) {
            final ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            // Hides the done icon, restores the blue badge background, then pops the existing
            // count text back in over 300 ms without calling the callback.
            itemViewHolder.tipsIcon.setVisibility(4);
            itemViewHolder.tipsText.setBackgroundResource(R.drawable.tips_blue);
            AnimationSet createScaleFadeSet = createScaleFadeSet(true, 300);
            createScaleFadeSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                    itemViewHolder.tipsIcon.setVisibility(4);
                    itemViewHolder.tipsText.setVisibility(0);
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    itemViewHolder.tipsIcon.setVisibility(4);
                    itemViewHolder.tipsText.setVisibility(0);
                }
            });
            itemViewHolder.tipsText.startAnimation(createScaleFadeSet);
        }
    }

    /**
     * With grow true, the set scales from 0 to 1 and fades from 0.5 to 1; with grow false, it
     * scales from 1 to 0 and fades from 1 to 0.5. Both scale about the view center, and the true
     * constructor argument makes the children share the set's interpolator.
     */
    private static AnimationSet createScaleFadeSet(boolean z, int i) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(z ? new AlphaAnimation(0.5f, 1.0f) : new AlphaAnimation(1.0f, 0.5f));
        animationSet.addAnimation(z ? new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f) : new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f));
        // Setting the duration on the set applies it to both child animations.
        animationSet.setDuration(i);
        return animationSet;
    }

    /**
     * There is one callback for the shared instance, so each call replaces whatever an earlier
     * caller set.
     */
    public final void setCallback(FinishCallback finishCallback) {
        this.callback = finishCallback;
    }
}
