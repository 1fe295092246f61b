/*
 * An image view that implements Checkable by adding the platform's checked state to its drawable
 * state, so a selector drawable can switch images. setChecked and toggle store the flag and call
 * refreshDrawableState, which makes the framework rebuild the state through onCreateDrawableState.
 */
package com.drarivik.kbackup.videomove;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImage extends ImageView implements Checkable {
    private boolean checked = false;

    public CheckedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private static final int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }

        return drawableState;
    }
}
