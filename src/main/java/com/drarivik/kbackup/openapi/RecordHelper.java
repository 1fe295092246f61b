/*
 * Static helpers for transfer records: a process-wide id sequence, a digest over uri, size and
 * display name, and file digests delegated to Md5Utils.
 */
package com.drarivik.kbackup.openapi;

import android.text.TextUtils;

import com.drarivik.kbackup.util.Md5Utils;

import java.io.File;

public final class RecordHelper {

    /**
     * Shared by all callers and only changed inside the synchronized nextId.
     */
    private static long sequence = 0;

    public static void assignId(TransferEntry record) {
        if (record != null) {
            record.setId(nextId());
        }
    }

    private static synchronized long nextId() {
        // At Long.MAX_VALUE it wraps to 0, so the next id is 1 and every id handed out is
        // positive.
        if (RecordHelper.sequence == Long.MAX_VALUE) {
            RecordHelper.sequence = 0;
        }
        return ++RecordHelper.sequence;
    }

    /**
     * Requires a nonzero size and a non-empty uri and display name. For example, "/v/a.mp4", 10
     * and "a.mp4" give "/v/a.mp4|10|a.mp4", which is then hashed. Returns false if a precondition
     * fails or the digest is empty.
     */
    public static boolean fillHash(TransferEntry record) {
        if (record != null && 0 != record.getSize()
                && TextUtils.isEmpty(record.getUri()) == false
                && TextUtils.isEmpty(record.getDisplayName()) == false) {

            String hash = new StringBuffer()
                    .append(record.getUri())
                    .append("|")
                    .append(record.getSize())
                    .append("|")
                    .append(record.getDisplayName())
                    .toString();

            hash = Md5Utils.md5OfString(hash);

            if (TextUtils.isEmpty(hash) == false) {

                // the digest is kept in the mime type field
                record.setMimeType(hash);

                return true;
            }

            return false;

        } else {

            return false;

        }
    }

    public static String getFileHash(File file) {

        String hash = Md5Utils.md5OfFile(file);

        return hash;
    }

    public static String getFileChecksum(File file) {

        String checksum = Md5Utils.md5OfFileQuick(file);

        return checksum;
    }
}
