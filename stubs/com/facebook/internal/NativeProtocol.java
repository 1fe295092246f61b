/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the checks for the Facebook app on the
 * device. This build answers as a device with no Facebook app.
 */
package com.facebook.internal;

import android.content.Context;
import android.content.Intent;

public final class NativeProtocol {

    private NativeProtocol() {
    }

    public static boolean isInstalledFacebook(Context context) {
        return false;
    }

    /**
     * With no Facebook app there is no platform service to reach, so there is no intent for it.
     */
    public static Intent createPlatformServiceIntent(Context context) {
        return null;
    }
}
