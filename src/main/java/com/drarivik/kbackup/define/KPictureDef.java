/*
 * Holds picture-related settings: recognized image extensions, path prefixes, in-memory cache
 * sizes derived from the heap limit at class load, and the thumbnail kinds. It also probes whether
 * a directory accepts writes. The backup directory comes from PictureDirBase.
 */
package com.drarivik.kbackup.define;

import android.os.Build;

import com.drarivik.common.utils.Log.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class KPictureDef extends PictureDirBase {
    public static final String[] imageExtensions = {"jpg", "png", "gif", "bmp", "jpeg", "raw", "wbmp"};
    public static final String[] pathPrefixes = new String[]{"/data/data/", "/system/media/Pre-loaded/"};
    public static final int maxCacheBytes;
    public static final int thumbCacheBytes;

    public static boolean isPathWritable(String path) {
        // Only a failure to create or write the test file counts as not writable
        boolean bRst = false;
        FileOutputStream out = null;
        // The file name is appended with concat, so the path needs a trailing separator to place
        // the test file inside the directory.
        File file = new File(path.concat("cmbackup_test_write"));
        try {
            out = new FileOutputStream(file);
            out.write(1);
            bRst = true;
            file.delete();
        } catch (Exception e) {
            KLog.logThrowable("isPathCanWrite", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                }
            }
        }
        return bRst;
    }

    static {
        int devision;
        int upperBytes;
        int lowerBytes;
        // Below API level 11 the cache takes a fifth of the heap limit, clamped to 4–20 MiB. From
        // level 11 on it takes a quarter, clamped to 5–30 MiB.
        if (Build.VERSION.SDK_INT < 11) {
            devision = 5;
            upperBytes = 20971520;
            lowerBytes = 4194304;
        } else {
            devision = 4;
            upperBytes = 31457280;
            lowerBytes = 5242880;
        }
        // Example on API 11 or later: a 64 MiB heap gives 16 MiB, which is within bounds, so
        // thumbCacheBytes is about 5.3 MiB. A 256 MiB heap gives 64 MiB, which is capped to 30
        // MiB, with a 10 MiB thumbnail share.
        long cacheBytes = Runtime.getRuntime().maxMemory() / ((long) devision);
        if (cacheBytes > ((long) upperBytes)) {
            cacheBytes = (long) upperBytes;
        } else if (cacheBytes < ((long) lowerBytes)) {
            cacheBytes = (long) lowerBytes;
        }
        maxCacheBytes = (int) cacheBytes;
        thumbCacheBytes = (int) (cacheBytes / 3);
    }

    /**
     * Each kind carries a code for lookup, a target size (0 for original) and whether its results
     * may be cached; only original is cacheable.
     */
    public static enum ThumbnailType {
        original(0, 0, true),
        small(1, 160, false),
        middle(2, 1024, false);
    
        private int code;
        private boolean cacheable;
        private int size;

        private ThumbnailType(int code, int size, boolean cacheable) {
            this.code = code;
            this.size = size;
            this.cacheable = cacheable;
        }

        public final int getCode() {
            return this.code;
        }

        public final int getSize() {
            return this.size;
        }

        public final boolean isCacheable() {
            return this.cacheable;
        }

        /**
         * Returns null for a code with no constant, such as 3, so callers must check the result.
         */
        public static ThumbnailType fromCode(int thumbType) {
            ThumbnailType[] values = values();
            int length = values.length;
            int i = 0;
            while (i < length) {
                ThumbnailType thumb = values[i];
                if (thumb.code == thumbType) {
                    return thumb;
                }
                i++;
            }
            return null;
        }
    }
}
