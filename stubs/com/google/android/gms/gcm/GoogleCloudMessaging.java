/*
 * Stand-in for Google Play services: GCM push registration (GoogleCloudMessaging). This build has
 * no Play services, so registration fails as it does on a device without them: register throws
 * an IOException and no registration id is ever handed out.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance = null;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("Google Play services are missing on this device");
    }
}
