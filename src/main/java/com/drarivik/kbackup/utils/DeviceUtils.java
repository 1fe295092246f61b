package com.drarivik.kbackup.utils;

import android.content.Context;

import com.drarivik.kbackup.util.Md5Utils;
import com.drarivik.user.core.util.DeviceInfo;
import com.drarivik.user.core.util.MiscUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Device identity, check values and response decoding for the cloud requests.
 */
public final class DeviceUtils {

    private static final int UUID_LENGTH = 32;

    /**
     * The device's Android ID, left-padded with zeros to 32 characters.
     */
    public static String getDeviceUuid(Context context) {
        if (context == null) {
            return null;
        }
        String id = DeviceInfo.getAndroidId(context);
        StringBuilder sb = new StringBuilder();
        for (int i = id.length(); i < UUID_LENGTH; i++) {
            sb.append('0');
        }
        return sb.append(id).toString();
    }

    public static String getUuid(Context context) {
        return getDeviceUuid(context);
    }

    public static String getDeviceId(Context context) {
        return getDeviceUuid(context);
    }

    public static String getPaddedDeviceId(Context context) {
        return getDeviceUuid(context);
    }

    public static String getXid(Context context) {
        return getDeviceUuid(context);
    }

    /**
     * Like getDeviceUuid, but "0" instead of null.
     */
    public static String getDeviceIdOrDefault(Context context) {
        String id = getDeviceUuid(context);
        return id == null ? "0" : id;
    }

    public static long checksum(byte[] data) {
        return MiscUtils.crc32(data);
    }

    public static long crc32Checksum(byte[] data) {
        return MiscUtils.crc32(data);
    }

    /**
     * null when the bytes are null or the encoding is unknown.
     */
    public static String bytesToString(byte[] bytes, String enc) {
        return MiscUtils.bytesToString(bytes, enc);
    }

    public static String decodeString(byte[] bytes, String enc) {
        return MiscUtils.bytesToString(bytes, enc);
    }

    public static String decode(byte[] bytes, String enc) {
        return MiscUtils.bytesToString(bytes, enc);
    }

    public static String decodeBytes(byte[] bytes, String enc) {
        return MiscUtils.bytesToString(bytes, enc);
    }

    /**
     * Pairs names and values by position and adds "sign", the MD5 of the values in that order
     * followed by the key. Empty when the two arrays differ in length or a value is null.
     */
    public static Map<String, String> buildSignedParams(String[] names, String[] values, String signKey) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (names == null || values == null || names.length != values.length) {
            return params;
        }
        StringBuilder signSource = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (values[i] == null) {
                params.clear();
                return params;
            }
            params.put(names[i], values[i]);
            signSource.append(values[i]);
        }
        signSource.append(signKey);
        params.put("sign", Md5Utils.md5OfString(signSource.toString()));
        return params;
    }
}
