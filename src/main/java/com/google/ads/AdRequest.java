/*
 * Re-exports the gms AdRequest LOGTAG constant under this older package's AdRequest class.
 */
package com.google.ads;

@Deprecated
public final class AdRequest {
    public static final String adsLibraryTag =
            com.google.android.gms.ads.AdRequest.LOGTAG;
}
