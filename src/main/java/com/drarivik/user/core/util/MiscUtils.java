/*
 * Small helpers: a CRC32 checksum of a byte array, the telephony device ID left-padded with zeros
 * to 32 characters, and byte-to-string decoding that returns null on failure.
 */
package com.drarivik.user.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * 杂项工具类
 *
 */
public final class MiscUtils {

    /**
     * 获取指定字节数据的CRC32（校验和）
     */
    public static long crc32(byte[] data) {
        final CRC32 crc32 = new CRC32();
        crc32.update(data);
        // The checksum is an unsigned 32-bit value held in a long, so it lies between 0 and
        // 4294967295.
        return crc32.getValue();
    }

    /**
     * 获取经过0补齐的设备识别码（补齐到32位）
     * @return context为null时返回null
     */
    public static String getDeviceIdPadded(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null) {
            deviceId = "";
        }

        int length = deviceId != null ? deviceId.length() : 0;
        // For example, a 15-character ID gets 17 leading zeros and a null ID becomes 32 zeros. An
        // ID longer than 32 characters makes this negative, so the ID is returned unpadded.
        int diffLength = 32 - length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < diffLength; i++) {
            sb.append('0');
        }

        if (deviceId != null) {
            sb.append(deviceId);
        }
        return sb.toString();
    }

    /**
     * 将字节转换成字符串
     * @param bytes 字节数据
     * @param enc 编码
     * @return null代表没有转换成功
     */
    public static String bytesToString(byte[] bytes, String enc) {
        // Null input or an unknown charset name leaves this null.
        String result = null;
        if (bytes != null) {
            try {
                result = new String(bytes, enc);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return result;
    }
}
