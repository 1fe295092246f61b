/*
 * Opens a URI in the first activity that resolves for a browsable VIEW intent and reports whether
 * one was started.
 */
package com.drarivik.kbackup.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class BrowserLauncher {
    public static boolean openUrlInBrowser(final Context context, final String uri) {
        try {
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setDataAndType(Uri.parse(uri), (String)null);
            final List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 32);
            if (infos.size() > 0) {
                final ActivityInfo info = infos.get(0).activityInfo;
                // Naming the first match as the component starts it directly, so no chooser
                // appears when several browsers match.
                intent.setComponent(new ComponentName(info.packageName, info.name));
                context.startActivity(intent);
                return true;
            }
        } catch (Exception ex) {
        }
        // No resolving activity, or any exception including one from startActivity, gives false.
        return false;
    }
}
