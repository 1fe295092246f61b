/*
 * Hashes a file's contents to a 32-character lowercase hex MD5 string. It returns null for a null,
 * missing or non-regular file, or on any read error. Failures are logged and reported through
 * PictureErrorReport with error code "10005" before the streams are closed.
 */
package com.drarivik.common.utils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.PictureErrorReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public final class FileMd5Util {
    public static String fileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[4096];
        BufferedInputStream ins = null;
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file.getAbsolutePath());
            ins = new BufferedInputStream(in);
            // The file is read in 4096-byte chunks until read returns -1. Both streams are closed
            // as soon as the digest is final, before the hex formatting.
            while (true) {
                int len = ins.read(buffer, 0, buffer.length);
                if (len != -1) {
                    digest.update(buffer, 0, len);
                } else {
                    byte[] bytes = digest.digest();
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                    try {
                        ins.close();
                    } catch (IOException e2) {
                    }
                    StringBuilder sb = new StringBuilder(bytes.length * 2);
                    int length = bytes.length;
                    for (int i = 0; i < length; i++) {
                        // Each byte is masked to 0..255 and padded to two characters, so 5 gives
                        // "05" and 200 gives "c8".
                        if ((bytes[i] & 255) < 16) {
                            sb.append("0");
                        }
                        sb.append(Integer.toHexString(bytes[i] & 255));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e3) {
            try {
                KLog.logThrowable("md5计算异常", e3);
                // The code and the info are set on the shared PictureErrorReport instance before
                // report is called on it, so these three calls keep this order.
                PictureErrorReport.getInstance().setErrorCode("10005");
                PictureErrorReport.getInstance().setErrorInfo("md5计算异常:" + e3.getStackTrace() + "filePath:" + file.getAbsolutePath());
                PictureErrorReport.getInstance().report();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e4) {
                    }
                }
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e5) {
                    }
                }
            }
            return null;
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e6) {
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e7) {
                }
            }
            throw th;
        }
    }
}
