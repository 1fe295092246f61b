/*
 * Encodes bytes to padded standard Base64 text through Base64Encoder and decodes such text with
 * android.util.Base64; the enum has no constants and only holds the static methods.
 */
package com.drarivik.user.core.net.utils;

import java.nio.charset.StandardCharsets;

/**
 * 实现byte[]到Base64转换
 */
public enum Base64 {
    ;
	private static final Base64Encoder ENCODER = new Base64Encoder();

    public static String encode(byte... decoded) {
        String result = null;
        int idx = 0;
        if (decoded == null) {
            result = null;
        } else if (decoded.length == 0) {
            result = "";
        } else {
        	//编码
            Base64Encoder encoder = ENCODER;
            // Every started group of three input bytes yields four output chars; for example 5
            // bytes give one full block plus remainder 2, so 8 chars, the last of them '='.
            int fullBlocks = decoded.length / 3;
            int remainder = decoded.length % 3;
            byte[] encoded;
            if(remainder == 0) {
                encoded = new byte[fullBlocks * 4];

                for(int i = 0; i < decoded.length; ) {
                	encoder.encodeBlock(decoded, i, encoded, idx); i += 3; idx += 4;
                }
            } else {
                encoded = new byte[(fullBlocks + 1) * 4];

                int i;
                int j;
                // Stops before the leftover bytes, so i ends on the first of them for the padded
                // tail.
                for(i = 0; i < decoded.length - remainder; ) {
                	encoder.encodeBlock(decoded, i, encoded, idx); i += 3; idx += 4;
                }

                j = idx;
                switch(remainder) {
                case 1:
                	encoder.encodeOneByte(decoded, i, encoded, j); break;
                case 2:
                	encoder.encodeTwoBytes(decoded, i, encoded, j); break;
                }
            }

            // The alphabet and '=' are all ASCII, so each encoded byte becomes exactly one char.
            result = new String(encoded, StandardCharsets.US_ASCII);
        }
        return result;
    }

    /**
     * 将Base64字符串（标准字母表，'='补齐）还原为byte[]，格式错误时抛出IllegalArgumentException
     */
    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
    }
}
