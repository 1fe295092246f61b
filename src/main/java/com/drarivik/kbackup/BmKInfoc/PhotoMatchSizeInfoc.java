/*
 * Carries three size values and a digest for a single photo and sends them as the
 * "cmb_tphoto_match_size" event. Build each instance with create, then call report once; report
 * clears the fields afterward.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;

/**
 * 照片size
 * 一张图片一个数据
 */
public final class PhotoMatchSizeInfoc {
    private long oSize;
    private long uSize;
    private long pSize;
    private String photoMd5;

    public PhotoMatchSizeInfoc() {
    }

    /**
     * Parameter order is oSize, pSize, uSize, which differs from the field declaration order.
     */
    public static synchronized PhotoMatchSizeInfoc create(final long oSize, final long pSize,
            final long uSize, final String photoMd5) {
        final PhotoMatchSizeInfoc info = new PhotoMatchSizeInfoc();
        info.oSize = oSize;
        info.pSize = pSize;
        info.uSize = uSize;
        info.photoMd5 = photoMd5;
        return info;
    }

    public synchronized void report() {
        final Map<String, String> pairs = new HashMap<String, String>();
        pairs.put("o_size", String.valueOf(oSize));
        pairs.put("p_size", String.valueOf(pSize));
        pairs.put("u_size", String.valueOf(uSize));
        // A null digest is sent as an empty string.
        pairs.put("photo_md5", photoMd5 == null ? "" : photoMd5);
        InfocInitializer.report(pairs, "cmb_tphoto_match_size", true);

        // Cleared after sending, so a second report on the same instance sends zeros and an empty
        // digest.
        oSize = 0;
        uSize = 0;
        pSize = 0;
        photoMd5 = "";
    }
}
