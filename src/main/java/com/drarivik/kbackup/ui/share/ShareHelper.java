package com.drarivik.kbackup.ui.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.utils.BrowserLauncher;

/**
 * Opens the app's pages in other apps (Facebook, Google+, a browser) and shares the app.
 */
public final class ShareHelper {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String GOOGLE_PLUS_SEARCH_URL = "https://plus.google.com/s/";

    /**
     * Opens the address in the app that handles it, such as the Facebook app for fb:// pages.
     * False when no app takes it.
     */
    public static boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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

    /**
     * The app's posts on Google+, in the Google+ app or else a browser.
     */
    public static void openGooglePlus(Context context) {
        String url = GOOGLE_PLUS_SEARCH_URL + Uri.encode(context.getString(R.string.app_name));
        if (!openUrl(context, url)) {
            BrowserLauncher.openUrlInBrowser(context, url);
        }
    }

    /**
     * Lets the user send the app's store page to friends with any app that shares text.
     */
    public static void shareApp(Context context) {
        String text = context.getString(R.string.app_name) + " " + STORE_URL + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
