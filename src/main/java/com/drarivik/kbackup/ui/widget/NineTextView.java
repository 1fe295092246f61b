/*
 * A TextView whose alpha and vertical translation go through the NineOldAndroids AnimatorProxy
 * when AnimatorProxy.NEEDS_PROXY is true, and through TextView's own properties otherwise. The
 * proxy is attached to the view as an Animation while it is visible and cleared while it is
 * hidden, so the animated values show only when the text is on screen.
 */
package com.drarivik.kbackup.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.view.animation.AnimatorProxy;

public class NineTextView extends TextView {

    /**
     * Exists only when NEEDS_PROXY is true; the property overrides test that same flag before
     * using it.
     */
    private final AnimatorProxy mProxy =
            AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(this) : null;

    public NineTextView(Context context) {
        super(context);
    }

    public NineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        if (mProxy != null) {
            // Hidden views drop the proxy Animation; becoming visible attaches it again.
            switch (visibility) {
                case View.GONE:
                case View.INVISIBLE:
                    clearAnimation();
                    break;
                case View.VISIBLE:
                    setAnimation(mProxy);
                default:
                    break;
            }
        }
        super.setVisibility(visibility);
    }

    @SuppressLint("NewApi")
    @Override
    public float getAlpha() {
        // The proxy branch is taken only when the proxy was created, so it cannot be null.
        return AnimatorProxy.NEEDS_PROXY ? mProxy.getAlpha() : super.getAlpha();
    }

    @SuppressLint("NewApi")
    @Override
    public void setAlpha(float alpha) {
        if (AnimatorProxy.NEEDS_PROXY) {
            mProxy.setAlpha(alpha);
        } else {
            super.setAlpha(alpha);
        }
    }

    @Override
    public float getTranslationY() {
        return AnimatorProxy.NEEDS_PROXY ? mProxy.getTranslationY() : super.getTranslationY();
    }

    @Override
    public void setTranslationY(float translationY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            mProxy.setTranslationY(translationY);
        } else {
            super.setTranslationY(translationY);
        }
    }

}
