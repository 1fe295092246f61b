/*
 * Computes MD5 digests as 32-character lowercase hex strings from a UTF-8 string, a file, or an
 * open stream. Each method returns null instead of throwing when hashing fails. fileMd5 also logs
 * the failure, and streamMd5 rewinds the stream after reading it.
 */
package com.drarivik.common.kinfoc;

import com.drarivik.common.utils.Log.KLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    /**
     * Lookup table used by streamMd5 to turn each 4-bit half of a byte into one hex character.
     */
    protected static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5Hex(String data) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            int length = bytes.length;
            for (int i = 0; i < length; i++) {
                // Masking with 255 turns the signed byte into 0..255. Values below 16 get a
                // leading zero so each byte yields two characters, e.g. 10 becomes "0a" rather
                // than "a".
                if ((bytes[i] & 255) < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(bytes[i] & 255));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public static String fileMd5(File file) {
        // A null path, a missing file or a directory returns null before any stream is opened.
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
            while (true) {
                // Each chunk of up to 4096 bytes is folded into the digest until read returns -1
                // at end of file.
                int len = ins.read(buffer, 0, buffer.length);
                if (len != -1) {
                    digest.update(buffer, 0, len);
                } else {
                    byte[] bytes = digest.digest();
                    StringBuilder sb = new StringBuilder(bytes.length * 2);
                    int length = bytes.length;
                    for (int i = 0; i < length; i++) {
                        if ((bytes[i] & 255) < 16) {
                            sb.append("0");
                        }
                        sb.append(Integer.toHexString(bytes[i] & 255));
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e2) {
                        }
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e3) {
            try {
                KLog.error(KLog.KLogFeature.alone, "md5计算异常,异常信息:" + e3.getMessage() + "filePath:" + file.getAbsolutePath());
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

    public static String streamMd5(InputStream ins) {
        if (ins == null) {
            return null;
        }
        byte[] buffer = new byte[1024];
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while (true) {
                int readLen = ins.read(buffer);
                // Stops at end of stream (-1) or on a zero-length read.
                if (readLen <= 0) {
                    break;
                }
                md5.update(buffer, 0, readLen);
            }
            // reset moves the stream back to its mark. A stream without mark support throws
            // IOException here, and the method then returns null.
            ins.reset();
            byte[] result = md5.digest();
            int length = result.length;
            StringBuffer res = new StringBuffer(length * 2);
            for (int i = 0; i < length; i++) {
                byte tmp = result[i];
                // High nibble then low nibble: for the byte -1 (0xff), (tmp & 240) >> 4 is 15 and
                // tmp & 15 is 15, giving "ff".
                res.append(hexDigits[(tmp & 240) >> 4]).append(hexDigits[tmp & 15]);
            }
            return res.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        }
    }
}
