package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The platform NumberPicker, which can also take over a number still being typed in its field.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Makes a number typed in the field the value, when it lies between the least and the
     * greatest value; other text is left as it is.
     */
    public void updateInputInfo() {
        EditText input = findInput(this);
        if (input == null) {
            return;
        }
        try {
            int typed = Integer.parseInt(input.getText().toString().trim());
            if (typed >= getMinValue() && typed <= getMaxValue()) {
                setValue(typed);
            }
        } catch (NumberFormatException e) {
            // Not a number: the picker keeps its value.
        }
    }

    private static EditText findInput(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = findInput((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
