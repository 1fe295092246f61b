/*
 * Whole-file read and write helpers that report failure through null or a printed stack trace
 * rather than thrown exceptions.
 */
package com.drarivik.kbackup.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileIoUtil {
   
    public static byte[] readFileBytes(final File file) {
        FileInputStream in = null;
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        // A null file or any IOException, including a missing file, yields null; an empty file
        // yields an empty array.
        if (file != null) {
            try {
                in = new FileInputStream(file);
                bos = new ByteArrayOutputStream(1024);
                final byte[] buffer = new byte[1024];
                int length = 0;
                // Reads in 1 KB chunks until read returns -1 at end of file.
                while ((length = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }
                in.close();
                bos.close();
                data = bos.toByteArray();
            } catch (IOException e) {
                data = null;
            }
        }
        return data;
    }

    /**
     * Null bytes return null without touching the disk; otherwise any existing file at filepath is
     * overwritten.
     */
    public static File writeBytesToFile(final byte[] bytes, final String filepath) {
        File ff = null;
        if (bytes != null) {
            BufferedOutputStream bos = null;
            try {
                ff = new File(filepath);
                final FileOutputStream fos = new FileOutputStream(ff);
                bos = new BufferedOutputStream(fos);
                bos.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered stream flushes it and closes the underlying
                // FileOutputStream, which has no separate close.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ff;
    }
}
