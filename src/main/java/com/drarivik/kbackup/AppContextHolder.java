/*
 * Holds one shared Context in a public static field, returned as set.
 */
package com.drarivik.kbackup;

import android.content.Context;

public final class AppContextHolder {
    public static Context context = null;

    public static Context getContext() {
        return context;
    }
}
