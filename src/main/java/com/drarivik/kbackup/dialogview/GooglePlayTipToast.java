/*
 * Full-screen toast that shows a tip text and an image, and on API 11 and above animates the
 * image. show attaches the inflated layout and then starts a ValueAnimator. Its updates fade and
 * shrink the image in, hold it, then fade it out while sliding it up by as much as half the screen
 * height. cancel stops and drops the animator before hiding the toast, so a later show builds a
 * fresh one.
 */
package com.drarivik.kbackup.dialogview;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbackup.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

public class GooglePlayTipToast extends Toast {
    private final Context context;
    private final View view;
    private final TextView text;
    final ImageView image;

    /** Animation which controls the image animation. */
    ValueAnimator animator;

    /** Specifies  interpolation to use for y position of animation. */
    Interpolator interpolator;

    /**
     * Constructs a new Toast.
     *
     * @param context The context to be part of the toast.
     */
    public GooglePlayTipToast(Context context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.google_play_tip_toast_layout, null);
        image = ((ImageView) view.findViewById(R.id.custom_toast_image));
        text = ((TextView) view.findViewById(R.id.custom_toast_text));
        interpolator = new AccelerateDecelerateInterpolator();
        // FILL gravity with zero offsets stretches the toast over the screen, and duration 1 is
        // Toast.LENGTH_LONG.
        setGravity(Gravity.FILL, 0, 0);
        setDuration(1);
    }

    public void applyView() {
        super.setView(view);
    }

    @Override
    public void show() {
        applyView();
        super.show();
        // The animation uses the View alpha, scale and translation setters, which need API 11.
        if(Build.VERSION.SDK_INT >= 11)
            startAnimation();
    }

    @Override
    public void cancel() {
        if (animator != null)
            animator.cancel();
        animator = null;
        super.cancel();
    }

    public void startAnimation() {
    	text.setVisibility(View.VISIBLE);
    	image.setVisibility(View.VISIBLE);
    	
        WindowManager wm = (WindowManager) this.context.getSystemService("window");
        // This is the upward travel limit; for example, 960 px on a display 1920 px tall.
        final int yOffset = wm.getDefaultDisplay().getHeight() / 2;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator x) {
                float f = (Float)x.getAnimatedValue();
                float f1,f2;
                // The progress f has three phases. Up to 0.25, alpha rises from 0 to 1 and scale
                // falls from 1.5 to 1 with no movement; f=0.1 gives alpha 0.4 and scale 1.3. From
                // 0.75 on, alpha falls back to 0. In between, both stay at 1.
                if(f <= 0.25D){
                	f1 = (f * 4f);
                    f2 = 1.5f - (f1 * 0.5f);
                    f = 0;
                }else if(f >= 0.75D){
                	f2 = 1f;
                	f1 = ((1 - f) * 4f);
                }else{
                	f1 = f2 = 1f;
                }
                // Movement maps f from the range 0.25 to 1 onto 0 to 1 and eases it. For example,
                // f=0.625 gives 0.5, so with yOffset 960 the image sits 480 px up.
                int i = (int)((( interpolator.getInterpolation(Math.max(f - 0.25f, 0) / 0.75f) ) * yOffset));
                if(Build.VERSION.SDK_INT >= 11){
                	image.setAlpha(f1);
                	image.setScaleX(f2);
                	image.setScaleY(f2);
                	image.setTranslationY(-i);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                GooglePlayTipToast.this.animator.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(1400L);
        // One repeat in restart mode plays the 1400 ms pass twice.
        animator.setRepeatCount(1);
        animator.setRepeatMode(1);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }
}
