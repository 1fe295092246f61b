/*
 * A RelativeLayout whose alpha and vertical translation can be animated on platforms that need the
 * NineOldAndroids AnimatorProxy. When AnimatorProxy.NEEDS_PROXY is true the getters and setters go
 * to a proxy wrapping this layout; otherwise they fall through to the platform's own properties.
 * Visibility changes attach or detach the proxy so its values apply only while the layout is
 * shown.
 */
package com.drarivik.kbackup.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * NineRelativeLayout
 * 支持动画的RelativeLayout
 */
public class NineRelativeLayout extends RelativeLayout {
    /**
     * Null when NEEDS_PROXY is false; only the branches that test NEEDS_PROXY or null use it.
     */
    private final AnimatorProxy mProxy =
            AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(this) : null;


    public NineRelativeLayout(Context context) {
        super(context);
    }

    public NineRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        if (mProxy != null) {
            // The proxy is an Animation on the layout: hiding clears it, showing sets it again,
            // and other values leave it untouched.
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
        // Reads the proxy's alpha under the same condition that created it, so mProxy is not null
        // here.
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
        // Stores the offset in the proxy, which applies it through its attached Animation instead
        // of the view property.
        if (AnimatorProxy.NEEDS_PROXY) {
            mProxy.setTranslationY(translationY);
        } else {
            super.setTranslationY(translationY);
        }
    }
}
