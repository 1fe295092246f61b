/*
 * An ImageView whose alpha, vertical translation and position can be driven through the
 * NineOldAndroids AnimatorProxy. When AnimatorProxy.NEEDS_PROXY is true the view is wrapped in a
 * proxy, and the overridden getters and setters read and write the proxy instead of the view's own
 * properties; otherwise they pass straight to ImageView. setVisibility detaches the proxy while
 * the view is hidden and reattaches it when it becomes visible.
 */
package com.drarivik.kbackup.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.kbackup.animation.FloatPoint;
import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * NineImageView
 * 支持动画的ImageView
 */
public class NineImageView extends ImageView {
    /**
     * Matches the setCMLoc setter under the set-prefix naming that reflection-based property
     * animators use.
     */
    public static final String CM_LOC = "CMLoc";

    /**
     * Null when no proxy is needed; NEEDS_PROXY is fixed for the run, so the getters and setters
     * that test it always agree with this field.
     */
    private final AnimatorProxy mProxy =
            AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(this) : null;


    public NineImageView(Context context) {
        super(context);
    }

    public NineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Moves the view to the point's pivotX and pivotY through the proxy; without a proxy the call
     * has no effect.
     */
    public void setCMLoc(FloatPoint fp) {
        if (mProxy != null) {
            mProxy.setX(fp.pivotX);
            mProxy.setY(fp.pivotY);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (mProxy != null) {
            // The proxy applies its values as an Animation attached to the view, so it is cleared
            // while hidden and attached again on becoming visible.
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
        // mProxy is not null in this branch because it was created under the same NEEDS_PROXY
        // condition.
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
