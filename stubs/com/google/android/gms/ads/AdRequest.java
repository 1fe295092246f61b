/*
 * Stand-in for Google Play services' ads library. No ad is ever loaded here; the only member the
 * app reads is the library's log tag.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final String LOGTAG = "Ads";

    private AdRequest() {
    }
}
