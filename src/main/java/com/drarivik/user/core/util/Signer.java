/*
 * Produces request credentials. generateSign hashes a random five-digit number, a random UUID, the
 * Android ID (or a fixed fallback word) and a secret with MD5 into 32 uppercase hex characters, so
 * each call gives a different value. hmacSha1 signs text with a key and encodes the 20-byte result
 * as URL-safe Base64 without padding.
 */
package com.drarivik.user.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密器
 *
 */
public final class Signer {

    public static String generateSign(Context context, String secret){
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String uuid = UUID.randomUUID().toString();
        Random rand = new Random();
        // nextInt(90000) returns 0 to 89999, so the number always has five digits, from 10000 to
        // 99999.
        int randomNum = rand.nextInt(90000) + 10000;
        String androidId = DeviceInfo.getAndroidId(context);
        String androidIdStr = TextUtils.isEmpty(androidId)?"NoAndroidId":androidId;
        String sourceString = "" + randomNum + uuid + androidIdStr + secret;
        String result = ""; 
        try
        {   
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sourceString.getBytes("UTF-8"));      //  update using bytes  
            byte[] tmp = md.digest();  
            char[] str = new char[2 * 16];  
            int k = 0;  
            for (int i = 0; i < 16; i++) {  
                byte byte0 = tmp[i];  
                // Each digest byte becomes two hex characters, high nibble first; masking after
                // the shift drops the sign-extended bits, so byte 0xAB yields "AB".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
                str[k++] = hexDigits[byte0 & 0xf];  
            }    
            result = new String(str);  
        }catch(Exception e) {
        } 
        // If the digest fails, the exception is swallowed and the empty result is returned.
        return result;
    }

    public static String hmacSha1(String encryptText, String encryptKey) {
        String resultStr = null;
        if("".equals(encryptText)){
            resultStr = "";
            return resultStr;
        }
        byte[] rawHmac = null;
        try
        {
            byte[] data = encryptText.getBytes("UTF-8");
            byte[] key = encryptKey.getBytes("UTF-8");
            SecretKeySpec secretKey = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            rawHmac = mac.doFinal(data);
        }
        catch(InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // A failed key setup or digest leaves rawHmac null, so the method returns null.
        if(rawHmac != null){
            resultStr = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        }

        if (resultStr != null) {
            // Replacing + and / and removing = gives URL-safe text; a 20-byte HMAC encodes to 28
            // characters with one =, so 27 remain.
            resultStr = resultStr.replace('+', '-').replace('/', '_').replace("=", "");
        }
        return resultStr;
    }
}
