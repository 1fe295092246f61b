/*
 * A frame layout that inflates a loading layout and keeps its circle image rotating while the view
 * is visible; setVisibility starts a fresh endless rotation when shown and clears it otherwise.
 */
package com.drarivik.kbackup.videomove;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarivik.kbackup.R;

public class LoadingView extends FrameLayout {
    private ImageView spinner;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.photostrim_tag_photo_trim_loading_view, this);
        spinner = (ImageView) findViewById(R.id.photo_trim_loading_circle);
        // Spinning starts at construction, so a view inflated as visible turns without any
        // setVisibility call.
        startSpinning();
    }

    private void startSpinning() {
        // One turn from 0 to 359 degrees about the image center every 800 ms at constant speed;
        // ending at 359 keeps the restart frame at 0 from repeating the last angle.
        RotateAnimation spinAnimation = new RotateAnimation(
                0, 359.f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        spinAnimation.setDuration(800);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(spinAnimation);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            startSpinning();
        } else {
            spinner.clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
