/*
 * Null-tolerant checks: each method returns false for null instead of throwing, so callers can
 * pass values straight from lookups without checking them first.
 */
package com.drarivik.kbackup.utils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Checks that a value holds something usable.
 */
public final class ValidityUtils {

    public static boolean isListNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isMapNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * True for an existing plain file.
     */
    public static boolean isExistingFile(File file) {
        // exists() alone also accepts a directory; isFile() rejects it.
        return file != null && file.exists() && file.isFile();
    }

    public static boolean isExistingFilePath(String path) {
        // An empty path is rejected before any File object is built.
        return path != null && path.length() > 0 && isExistingFile(new File(path));
    }
}
