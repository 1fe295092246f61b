/*
 * Stand-in for Google Play services: the check that Play services are on the device. This build
 * has none, so the answer is always "service missing" (0 would mean available).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    // Result code: Play services are not installed.
    private static final int SERVICE_MISSING = 1;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }

    /**
     * A missing service is one the user can fix, by installing Play services.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == SERVICE_MISSING;
    }
}
