package com.drarivik.kbackup.ui.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen size and dp to pixel conversion from the device's display metrics, for code that has no
 * context at hand.
 */
public final class DisplayUtils {

    private static DisplayMetrics getMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return getMetrics().density;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * Text size in sp for small labels such as count badges: smaller on narrow screens.
     */
    public static int getTextSize() {
        return Math.min(getScreenWidth(), getScreenHeight()) <= 480 ? 10 : 12;
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || lp.height == height) {
            return;
        }
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
