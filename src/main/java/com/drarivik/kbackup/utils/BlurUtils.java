/*
 * Blurs a picture by averaging each pixel with its neighbours up to RADIUS away, first along rows
 * and then along columns, which together give a square box average. fastBlur copies the source
 * into a mutable ARGB_8888 bitmap, runs the two passes between two int arrays, and writes the
 * result back, leaving the source untouched.
 */
package com.drarivik.kbackup.utils;

import android.graphics.Bitmap;

/**
 * A quick box blur for backgrounds made from a picture.
 */
public final class BlurUtils {
    /**
     * Each pass averages a window of up to 2 * 8 + 1 = 17 pixels.
     */
    private static final int RADIUS = 8;

    /**
     * A blurred copy of the bitmap; null when it is missing or recycled.
     */
    public static Bitmap fastBlur(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // The horizontal pass writes into out, and the vertical pass reads it back into pixels, so
        // pixels holds the finished image.
        blurPass(pixels, out, w, h, true);
        blurPass(out, pixels, w, h, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurPass(int[] in, int[] out, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Windows are clipped at the line ends, and n counts only the pixels inside. On a
                // line of at least 9 pixels, the first pixel averages 9 samples and an inner one
                // 17.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // Each channel is summed on its own so that channels cannot carry into one
                    // another.
                    a += (p >>> 24) & 0xff;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int value = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = value;
                } else {
                    out[i * w + line] = value;
                }
            }
        }
    }
}
