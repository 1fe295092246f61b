/*
 * FrameLayout whose scale, alpha and translation properties go through a NineOldAndroids
 * AnimatorProxy when the library reports that one is needed, and through the platform View
 * properties otherwise. Each getter and setter checks AnimatorProxy.NEEDS_PROXY and forwards to
 * the matching proxy or super method, so property animations drive this view the same way in both
 * cases. setVisibility keeps the proxy attached as the view's animation only while the view is
 * visible.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.view.animation.AnimatorProxy;

public class CMNineFrameLayout extends FrameLayout {
    /**
     * Created in the field initializer under the same NEEDS_PROXY condition that the accessors
     * test, so it is non-null exactly when they use it.
     */
    private final AnimatorProxy mProxy=AnimatorProxy.NEEDS_PROXY?AnimatorProxy.wrap(this):null;

    public CMNineFrameLayout(Context context) {
        super(context);
    }

    public CMNineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMNineFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        if (mProxy != null)
        {
        	// The proxy is an Animation; it is set on the view when the view is shown and cleared
        	// when it is hidden or gone, before the visibility itself changes.
        	if (visibility == View.VISIBLE)
        	{
                this.setAnimation(mProxy);
        	}
        	else
        	{
        	    this.clearAnimation();
        	}
        }
        super.setVisibility(visibility);
    }
    
    @Override
    public float getScaleX() {
        return AnimatorProxy.NEEDS_PROXY ? mProxy.getScaleX() : super.getScaleX();
    }

    @Override
    public void setScaleX(float scaleX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            mProxy.setScaleX(scaleX);
        } else {
            super.setScaleX(scaleX);
        }
    }

    @Override
    public float getScaleY() {
        return AnimatorProxy.NEEDS_PROXY ? mProxy.getScaleY() : super.getScaleY();
    }

    @Override
    public void setScaleY(float scaleY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            mProxy.setScaleY(scaleY);
        } else {
            super.setScaleY(scaleY);
        }
    }

    @Override
    public float getAlpha() {
        return AnimatorProxy.NEEDS_PROXY ? mProxy.getAlpha() : super.getAlpha();
    }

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
    
    @Override
    public float getTranslationX() {
        return AnimatorProxy.NEEDS_PROXY ? mProxy.getTranslationX() : super.getTranslationX();
    }

    @Override
    public void setTranslationX(float translationX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            mProxy.setTranslationX(translationX);
        } else {
            super.setTranslationX(translationX);
        }
    }
}
