/*
 * Turns image files and uris into bitmaps that fit a size, turns them upright by their EXIF
 * orientation, rescales them, writes them as JPEG, and builds derived pictures such as a 2 x 2
 * thumbnail grid or the wallpaper bitmap. Sized decodes first read only the bounds with
 * inJustDecodeBounds, pick a power-of-two inSampleSize from them, and then decode the pixels.
 * compressFile chains compressFileForService, which samples and then scales exactly, with
 * getExifRotation. Missing files, exceptions and running out of memory come back as null, false or
 * 0 instead of being thrown.
 */
package com.drarivik.kbackup.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Decoding, scaling and saving of pictures.
 */
public final class BitmapUtil {
    /**
     * Shared by bitmapToJpegStream and saveBitmap, so both encode at the same quality.
     */
    private static final int JPEG_QUALITY = 85;
    /**
     * The attributes copyExifAttributes carries over; a tag the source lacks is skipped, so the
     * destination's own value for it stays.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD};

    /**
     * True when the file's header can be read as a picture with a size.
     */
    public static boolean canDecodeImage(String path) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels; a file that is not a readable picture leaves
        // outWidth and outHeight not positive, so the test below fails.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts.outWidth > 0 && opts.outHeight > 0;
    }

    /**
     * Decodes the file so that its longer side is at most maxSize, sampled by powers of two.
     */
    public static Bitmap decodeFileWithSize(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // Ceiling division tests the sampled longer side. For a 3000-pixel side and maxSize 800,
        // sample 1 gives 3000, 2 gives 1500 and 4 gives 750, so the sample is 4. A maxSize of 0 or
        // less leaves the sample at 1, which decodes at full size.
        int longer = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        while (maxSize > 0 && (longer + sample - 1) / sample > maxSize) {
            sample *= 2;
        }
        opts.inSampleSize = sample;
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Same as decodeFileWithSize, with size as the longest side allowed.
     */
    public static Bitmap decodeSampledFile(String path, int size) {
        return decodeFileWithSize(path, size);
    }

    public static Bitmap decodeThumbnail(String path, int size) {
        return decodeFileWithSize(path, size);
    }

    /**
     * Full-resolution decode with no sampling; null for a missing file or when memory runs out.
     */
    public static Bitmap decodeBitmapFromPath(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes so that the picture is at least reqWidth x reqHeight, sampled by powers of two.
     */
    public static Bitmap loadScaledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeBitmapFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // A file path that can be resolved goes through the sampled decode with an 800-pixel
        // limit.
        String path = getPathFromUri(context, uri);
        if (path != null) {
            return decodeFileWithSize(path, 800);
        }
        InputStream input = null;
        try {
            // With no file path known, the content resolver stream is decoded at full size; any
            // exception gives null, and the stream is closed in finally either way.
            input = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * The file behind a content or file uri, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri carries the path directly; any other uri is queried for its MediaStore DATA
        // column, and the first column of the first row is taken as the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The rotation in degrees that the picture's EXIF orientation asks for; 0 when unknown.
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored or transposed orientations, a missing tag and an unreadable file all come
            // out as 0, so callers do not rotate in those cases.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Copies the main EXIF attributes of src to dst, which must be a JPEG file.
     */
    public static boolean copyExifAttributes(String srcPath, String dstPath) {
        try {
            ExifInterface src = new ExifInterface(srcPath);
            // Both files are opened before anything is written; saveAttributes rewrites the
            // destination file, and any exception along the way gives false.
            ExifInterface dst = new ExifInterface(dstPath);
            for (String tag : EXIF_TAGS) {
                String value = src.getAttribute(tag);
                if (value != null) {
                    dst.setAttribute(tag, value);
                }
            }
            dst.saveAttributes();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A copy of the picture whose longer side is at most maxSize, turned upright by its EXIF
     * orientation.
     */
    public static Bitmap compressFile(String path, int maxSize) {
        // The EXIF rotation is read from the source file, since the decoded bitmap carries no
        // orientation; a rotation of 90 or 270 swaps the returned width and height.
        Bitmap bitmap = compressFileForService(path, maxSize);
        int rotation = getExifRotation(path);
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same instance, so the source is recycled only when a new
        // bitmap was made, keeping the returned one usable.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * A copy of the picture whose longer side is at most maxSize, as stored.
     */
    public static Bitmap compressFileForService(String path, int maxSize) {
        // Decodes with twice the limit, so power-of-two sampling never drops the longer side below
        // maxSize; filtered scaling below then reaches the exact size.
        Bitmap sampled = decodeFileWithSize(path, maxSize * 2);
        if (sampled == null) {
            return null;
        }
        int width = sampled.getWidth();
        int height = sampled.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSize) {
            return sampled;
        }
        // For a sampled 1500 x 1000 picture and maxSize 800, the scale is 0.533, which gives 800 x
        // 533. Math.max stops a thin side from rounding to 0, which scaleBitmap would turn into
        // null.
        float scale = (float) maxSize / longer;
        Bitmap scaled = scaleBitmap(sampled, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
        // When scaling fails with null, the sampled bitmap is still recycled and null is returned.
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }

    public static InputStream bitmapToJpegStream(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole JPEG is buffered in memory, and the returned stream reads from that byte
        // array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Writes the bitmap as JPEG, creating the parent directories.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; a directory that cannot be made shows up as the
        // FileOutputStream exception, which returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is compress's own success flag, so a failure while encoding or writing
            // also gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The same instance when it already has the size asked for.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        // Because the same instance can come back, callers compare it with the source before
        // recycling the source, as compressFileForService does.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // The isRecycled check lets the same bitmap be passed here more than once.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap getWallpaperBitmap(Context context) {
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                // A BitmapDrawable's bitmap is returned as the drawable holds it, not as a new
                // bitmap.
                return ((BitmapDrawable) drawable).getBitmap();
            }
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return null;
            }
            // Any other drawable is drawn at its intrinsic size into a new ARGB_8888 bitmap; a
            // drawable without an intrinsic size gives null.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A new square bitmap with the pictures in a 2 x 2 grid, divider pixels apart; null when the
     * list is empty.
     */
    public static Bitmap makeThumbnailGrid(List<Bitmap> bitmaps, int divider) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        // The cell is the largest shorter side over the whole list, including pictures past the
        // fourth, so every square crop is stretched to the same cell. Shorter sides of 300 and 200
        // with a divider of 4 give a 604 x 604 grid.
        int cell = 0;
        for (Bitmap bitmap : bitmaps) {
            cell = Math.max(cell, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        }
        int size = cell * 2 + divider;
        Bitmap grid = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grid);
        // Only the first four pictures are drawn; with fewer than four, the remaining cells stay
        // transparent.
        for (int i = 0; i < bitmaps.size() && i < 4; i++) {
            Bitmap bitmap = bitmaps.get(i);
            // Centre square crop: a 400 x 300 picture uses its middle 300 x 300, starting at x 50.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int left = (bitmap.getWidth() - side) / 2;
            int top = (bitmap.getHeight() - side) / 2;
            // Index 0 goes top left, 1 top right, 2 bottom left and 3 bottom right, each cell
            // offset by the cell size plus the divider.
            int x = (i % 2) * (cell + divider);
            int y = (i / 2) * (cell + divider);
            canvas.drawBitmap(bitmap, new android.graphics.Rect(left, top, left + side, top + side),
                    new android.graphics.Rect(x, y, x + cell, y + cell), null);
        }
        return grid;
    }

    /**
     * Keeps halving while both halved sides still reach the request, so the decode stays at least
     * reqWidth x reqHeight. For 4000 x 3000 with a request of 1000 x 700, sample 2 gives 2000 x
     * 1500, 4 gives 1000 x 750, and 8 fails at 500, so the result is 4. A request that is not
     * positive means no sampling.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Errors on close are ignored, so they do not replace a result that was already computed.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
