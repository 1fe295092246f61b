/*
 * Builds a one-off report from a picture hash and an error message, and sends it only when both
 * are present. Unlike the singleton reports in this package, each call to create gives a fresh
 * object, so there is no state to reset after sending.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.text.TextUtils;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class PicEncryptErrorReport {
    private String picMd5;
    private String errorMessage;
    
    /**
     * Either argument may be null or empty; report then returns without sending anything.
     */
    public static PicEncryptErrorReport create(String md5, String em) {
        PicEncryptErrorReport result = new PicEncryptErrorReport();
        result.picMd5 = md5;
        result.errorMessage = em;
        return result;
    }

    public final void report() {
        // picMd5、errorMessage不为空才进行汇报
        if (TextUtils.isEmpty(picMd5)) {
            return;
        }
        
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        
        Map<String, String> masks = new HashMap<String, String>();
        masks.put("pic_md5", picMd5);
        masks.put("message", "" + errorMessage);
        InfocInitializer.report(masks, "cmb_pic_encrypt_error", true);
    }
}
