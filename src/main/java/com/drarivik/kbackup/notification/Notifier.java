package com.drarivik.kbackup.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the user to an app's page in the store, to update or install it.
 */
public final class Notifier {

    /**
     * The store app's page of the package, or its web page in a browser when no store app is
     * there. False when neither can be opened.
     */
    public static boolean openAppPage(Context context, String packageName) {
        if (startView(context, "market://details?id=" + packageName)) {
            return true;
        }
        return startView(context, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    private static boolean startView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
