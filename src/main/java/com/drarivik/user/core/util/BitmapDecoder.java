package com.drarivik.user.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 位图解码器
 *
 */
interface BitmapDecoder {

    /**
     * 解码
     */
    Bitmap decode(BitmapFactory.Options opts);
}
