package com.drarivik.kbackup.ui.util;

import android.view.View;

/**
 * Measuring helpers shared by the app's custom views and lists.
 */
public final class SizeResolver {

    /**
     * The size a view takes for the wanted size under the parent's measure spec.
     */
    public static int resolveSize(int size, int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.AT_MOST:
                return Math.min(size, specSize);
            case View.MeasureSpec.EXACTLY:
                return specSize;
            default:
                return size;
        }
    }

    /**
     * Lists keep their size when pulled past either end: no over-scroll glow or stretch.
     */
    public static void resolve(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
