/*
 * Computes MD5 digests as hex strings for a string, a whole file, or only the first read of up to
 * 1024 bytes of a file. All three pass the raw digest bytes to the shared toHexString, which
 * returns lowercase hex with two characters per byte. Failures return null instead of throwing.
 */
package com.drarivik.kbackup.util;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public final class Md5Utils {

    /**
     * The string is encoded as UTF-8 before hashing. Any Exception or StackOverflowError is
     * printed and null is returned; a null str throws NullPointerException inside the try, so null
     * in gives null out.
     */
    public static String md5OfString(final String str) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte digest[];
            digest = md5.digest(str.getBytes("UTF-8"));
            result = toHexString(digest);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the file is not a regular file, or when any exception occurs (logged with
     * its message and path). Otherwise the file is hashed in 1024-byte chunks.
     */
    public static String md5OfFile(final File file) {
        if (file.isFile()) {
            MessageDigest digest = null;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // Only the len bytes actually read are hashed, so a short final chunk adds no
                // stale buffer bytes; an empty file hashes zero bytes.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                byte digestArray[] = digest.digest();
                return toHexString(digestArray);
            } catch (Exception e) {
                String m = e.getMessage();
                KLog.error(KLogFeature.backup, "计算文件md5异常,"
                        + new StringBuilder("异常信息:").append(m).append("文件路径:")
                                .append(file.toString()).toString());
            } finally {
                // The stream is closed whether hashing succeeded or failed, and close errors are
                // swallowed so they cannot replace the returned value.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * 快速计算文件md5，只读取一次文件开头（最多1024个字节）进行计算作为返回结果。
     * 
     * @param file 要计算的文件
     * @return 快速计算文件md5的结果，失败时返回null
     */
    public static String md5OfFileQuick(final File file) {
        if (file.isFile()) {
            MessageDigest digest = null;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];// 默认的byte数组长度，即快速计算md5的的字节长度
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // 只读取头1024个字节进行计算
                len = in.read(buffer, 0, 1024);
                // An empty file makes read return -1, so the result is the digest of no input
                // rather than null.
                if (len != -1) {
                    digest.update(buffer, 0, len);
                }
                byte digestArray[] = digest.digest();
                return toHexString(digestArray);
            } catch (Exception e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * byte0 & 0xFF turns the signed byte into 0..255, and values under 16 get a leading zero, so
     * 0x0a becomes "0a" rather than "a" and an MD5 digest always yields 32 characters.
     */
    private static String toHexString(final byte[] data) {
        final StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte byte0 : data) {
            if ((byte0 & 0xFF) < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(byte0 & 0xFF));
        }
        return sb.toString();
    }

}
