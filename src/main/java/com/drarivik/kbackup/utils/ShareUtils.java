/*
 * Sends text through the system chooser as a plain-text ACTION_SEND intent.
 */
package com.drarivik.kbackup.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text through the apps that accept plain text.
 */
public final class ShareUtils {

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        // Needed when context is not an activity, since the chooser is then started in a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void shareText(Context context, String text) {
        share(context, text);
    }
}
