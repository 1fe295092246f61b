package com.drarivik.kbackup.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Checks and mends of restored picture files whose decryption ended with a bad last block: the
 * picture data is whole, and only the bytes after its end marker are damaged.
 */
public final class PictureUtils {
    /**
     * Outcome of decrypting a downloaded picture.
     */
    public enum DecryptStatus {
        SUCCESS, REPAIRED, FAIL, OTHER, RETRY_SAME_ALGORITHM, RETRY_OTHER_ALGORITHM
    }

    private static final byte[] PNG_END = { 'I', 'E', 'N', 'D' };

    private PictureUtils() {
    }

    /**
     * True when the file is a picture that can be read and that ends at its end marker (JPEG
     * FF D9, PNG IEND chunk); other formats need only be readable.
     */
    public static boolean isValidImage(String path) {
        if (!BitmapUtil.canDecodeImage(path)) {
            return false;
        }
        try {
            byte[] data = readAll(path);
            if (isJpeg(data)) {
                return data.length >= 4 && (data[data.length - 2] & 0xFF) == 0xFF
                        && (data[data.length - 1] & 0xFF) == 0xD9;
            }
            if (isPng(data)) {
                int end = lastIndexOf(data, PNG_END);
                // The chunk type is followed by its 4 byte CRC, which ends the file.
                return end >= 0 && end + PNG_END.length + 4 == data.length;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cuts the damaged bytes after the picture's last end marker, or adds the JPEG end marker a
     * picture lacks, and tells whether the picture is valid then.
     */
    public static boolean repairImage(String path) {
        try {
            byte[] data = readAll(path);
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            try {
                if (isJpeg(data)) {
                    int end = -1;
                    for (int i = data.length - 2; i >= 2; i--) {
                        if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD9) {
                            end = i + 2;
                            break;
                        }
                    }
                    if (end > 0) {
                        file.setLength(end);
                    } else {
                        file.seek(data.length);
                        file.write(new byte[] { (byte) 0xFF, (byte) 0xD9 });
                    }
                } else if (isPng(data)) {
                    int end = lastIndexOf(data, PNG_END);
                    if (end < 0 || end + PNG_END.length + 4 > data.length) {
                        return false;
                    }
                    file.setLength(end + PNG_END.length + 4);
                } else {
                    return false;
                }
            } finally {
                file.close();
            }
        } catch (IOException e) {
            return false;
        }
        return isValidImage(path);
    }

    private static boolean isJpeg(byte[] data) {
        return data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
    }

    private static boolean isPng(byte[] data) {
        return data.length >= 8 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N'
                && data[3] == 'G';
    }

    private static int lastIndexOf(byte[] data, byte[] pattern) {
        for (int i = data.length - pattern.length; i >= 0; i--) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new File(path), "r");
        try {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        } finally {
            file.close();
        }
    }
}
