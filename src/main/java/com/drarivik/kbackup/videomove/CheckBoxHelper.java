/*
 * Sets a CheckBox to one of three looks (unselected, partly selected or fully selected) by
 * comparing a selected count with a total. One method uses title drawables and the other uses item
 * drawables. Both rely on a shared helper that installs the chosen drawable as the left compound
 * image.
 */
package com.drarivik.kbackup.videomove;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import com.drarivik.kbackup.R;

/**
 * 帮助处理全选，全不选，部分选中和项目前的勾选框相关显示
 */
public final class CheckBoxHelper {
    public static void setTitleCheckBox(Context context, CheckBox checkBox, long selectCount, long totalCount) {

        if (context == null || checkBox == null) return;

        // Zero selected wins even when totalCount is also 0, so an empty list shows as unselected.
        if (selectCount == 0) {
            setCheckBoxDrawable(context, checkBox, R.drawable.title_checkbox_unselected);
            checkBox.setChecked(false);
        } else if (selectCount > 0 && selectCount < totalCount) {
            // Partial selection keeps the box unchecked, so isChecked is true only when every item
            // is selected; for example, 3 of 5 shows the partial image but reads false.
            setCheckBoxDrawable(context, checkBox, R.drawable.title_checkbox_part_selected);
            checkBox.setChecked(false);
        } else if (selectCount == totalCount) {
            setCheckBoxDrawable(context, checkBox, R.drawable.title_checkbox_selected);
            checkBox.setChecked(true);
        } else {
            // Reached for a negative count or one above the total, and both are shown as
            // unselected.
            setCheckBoxDrawable(context, checkBox, R.drawable.title_checkbox_unselected);
            checkBox.setChecked(false);
        }
    }

    public static void setItemCheckBox(Context context, CheckBox checkBox, long selectCount, long totalCount) {
        if (context == null || checkBox == null) return;

        if (selectCount == 0) {
            setCheckBoxDrawable(context, checkBox, R.drawable.checkbox_item_unselected);
            checkBox.setChecked(false);
        } else if (selectCount > 0 && selectCount < totalCount) {
            setCheckBoxDrawable(context, checkBox, R.drawable.checkbox_item_part_selected);
            checkBox.setChecked(false);
        } else if (selectCount == totalCount) {
            setCheckBoxDrawable(context, checkBox, R.drawable.checkbox_item_selected);
            checkBox.setChecked(true);
        } else {
            setCheckBoxDrawable(context, checkBox, R.drawable.checkbox_item_unselected);
            checkBox.setChecked(false);
        }
    }

    private static void setCheckBoxDrawable(Context context, CheckBox checkBox, int identify) {
        Resources resource = context.getResources();
        Drawable shadowdDraw = resource.getDrawable(identify);
        // Passing null for top, right and bottom leaves no drawable on those sides.
        checkBox.setCompoundDrawablesWithIntrinsicBounds(shadowdDraw, null, null, null);
    }


}
