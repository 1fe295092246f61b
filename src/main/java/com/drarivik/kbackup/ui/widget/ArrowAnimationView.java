/*
 * An ImageView that shows a default arrow drawable, unless its layout gives another, and bobs it
 * vertically after startArrowAnimation until stopArrowAnimation. The field mArrowAnimation also
 * serves as the running flag, so a repeated start or stop call does nothing.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.drarivik.kbackup.R;

/**
 * The transfer button of the main screen: an arrow that moves up and down while a backup or
 * restore runs and rests otherwise.
 */
public class ArrowAnimationView extends ImageView {

    private static final long ARROW_DURATION = 600L;

    private Animation mArrowAnimation;

    public ArrowAnimationView(Context context) {
        this(context, null);
    }

    public ArrowAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only a view with no drawable from its layout attributes gets the default arrow.
        if (getDrawable() == null) {
            setImageResource(R.drawable.async_task_direction_upload);
        }
    }

    public void startArrowAnimation() {
        // A running animation is not restarted, so the bob keeps its phase when start is called
        // again.
        if (mArrowAnimation != null) {
            return;
        }
        // 3 dp in pixels. At density 2 the arrow starts 6 px below its place and ends 6 px above,
        // 12 px of travel over 600 ms.
        float distance = 3 * getResources().getDisplayMetrics().density;
        mArrowAnimation = new TranslateAnimation(0, 0, distance, -distance);
        mArrowAnimation.setDuration(ARROW_DURATION);
        // REVERSE with INFINITE repeats sends it back down along the same path, so there is no
        // jump between cycles.
        mArrowAnimation.setRepeatMode(Animation.REVERSE);
        mArrowAnimation.setRepeatCount(Animation.INFINITE);
        startAnimation(mArrowAnimation);
    }

    public void stopArrowAnimation() {
        if (mArrowAnimation == null) {
            return;
        }
        mArrowAnimation = null;
        clearAnimation();
    }
}
