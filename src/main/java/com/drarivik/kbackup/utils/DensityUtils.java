package com.drarivik.kbackup.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics and dp to pixel conversion.
 */
public final class DensityUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int dipToPx(Context context, float dip) {
        return dpToPx(context, dip);
    }

    /**
     * True when the screen is width x height pixels, in either orientation.
     */
    public static boolean isDeviceSize(Context context, int width, int height) {
        int[] size = getScreenSize(context);
        return (size[0] == width && size[1] == height) || (size[0] == height && size[1] == width);
    }
}
