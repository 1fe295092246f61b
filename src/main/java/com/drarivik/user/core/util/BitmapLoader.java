/*
 * Decodes an image file into a bitmap whose longer side is 400 pixels and whose aspect ratio is
 * kept. The first decode reads only the bounds, which are used to pick a sample size. The second
 * decode is subsampled, then drawn through a centered scale matrix and a saturation filter onto an
 * RGB_565 bitmap of the target size. The intermediate bitmap is recycled, and any failure returns
 * null.
 */
package com.drarivik.user.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.drarivik.user.log.Log2;

/**
 * 位图加载器
 *
 */
public final class BitmapLoader {

    /**
     * 加载范围缩放位图
     * @param filePath 文件路径
     */
    public static Bitmap loadScaledBitmap(final String filePath, int scale) {
        // The anonymous decoder lets decodeScaled read the same file twice, with different options
        // each time.
        return decodeScaled(400, true, new BitmapDecoder() {

            @Override
            public Bitmap decode(BitmapFactory.Options opts) {
                return BitmapFactory.decodeFile(filePath, opts);
            }

        });
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the factor until
     * the sampled pixel count is at most twice the requested area. For example, 4000x3000 to
     * 400x300 gives ratios of 10 and 10, and 12,000,000/100 = 120,000 is at most 240,000, so 10 is
     * returned.
     */
    private static int calculateSampleSize(float width, float height, float reqWidth, float reqHeight) {
        int sampleSize = 1;
        // A zero target returns 1 here, which also avoids dividing by zero below.
        if (reqHeight == 0 || reqWidth == 0) {
            return sampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round(height / (float)reqHeight);
            final int widthRatio = Math.round(width / (float)reqWidth);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
            sampleSize++;
        }
        return sampleSize;
    }

    /**
     * 解码位图，并进行缩放处理
     * @param maxSize 最大尺寸
     * @param decoder 解码器
     */
    private static Bitmap decodeScaled(float maxSize, boolean scale, BitmapDecoder decoder) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            bitmap = decoder.decode(opts);
            float h = opts.outHeight;
            float w = opts.outWidth;
            if (h <= 0 || w <= 0 || maxSize <= 0) {
                return null;
            }
            // 保持宽高比，长边为maxSize
            float targetWidth = maxSize;
            float targetHeight;
            if (h > w) {
                targetHeight = maxSize;
                targetWidth = w * maxSize / h;
            } else if (w > h) {
                targetHeight = h * maxSize / w;
            } else {
                targetHeight = maxSize;
            }

            opts.inSampleSize = calculateSampleSize(opts.outWidth, opts.outHeight, targetWidth, targetHeight);
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inTempStorage = new byte[16 * 1024];//临时存储（16K缓冲区）
            bitmap = decoder.decode(opts);
            if (bitmap == null) {
                return null;
            }

            Bitmap cropbmp = Bitmap.createBitmap((int)targetWidth, (int)targetHeight, Bitmap.Config.RGB_565);
            // After the full decode, outWidth and outHeight hold the sampled sizes, so these
            // ratios stretch the decoded bitmap to exactly the target size around the canvas
            // center.
            float xRatio = targetWidth / opts.outWidth;
            float yRatio = targetHeight / opts.outHeight;
            float centerX = targetWidth / 2;
            float centerY = targetHeight / 2;
            Matrix matrix = new Matrix();
            matrix.setScale(xRatio, yRatio, centerX, centerY);
            ColorMatrix cm = new ColorMatrix();
            cm.reset();
            float SATURATION = 1.3f;
            cm.setSaturation(SATURATION);
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            p.setColorFilter(new ColorMatrixColorFilter(cm));
            Canvas canvas = new Canvas(cropbmp);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2f, centerY - bitmap.getHeight() / 2f, p);
            matrix = new Matrix();
            cropbmp = Bitmap.createBitmap(cropbmp, 0, 0, cropbmp.getWidth(), cropbmp.getHeight(), matrix, true);
            return cropbmp;
        } catch (Throwable e) {
            Log2.error("alone", "e = "+ e.getMessage());
        } finally {
            // Only the intermediate decoded bitmap is recycled here; the returned bitmap is a
            // separate one that was drawn from it.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
        return null;
    }


}
