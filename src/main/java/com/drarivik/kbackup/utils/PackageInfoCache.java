/*
 * Process-wide singleton caching the installed-package list for fifteen seconds; setContext must
 * be called first, since without a context getInstalledPackages returns whatever list is already
 * cached, initially null.
 */
package com.drarivik.kbackup.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class PackageInfoCache {
    public static PackageInfoCache INSTANCE = new PackageInfoCache();
    private Context context = null;
    private List<PackageInfo> installedPackages = null;
    private long lastQueryTime = 0;
    private List<ResolveInfo> resolveInfos = null;

    private PackageInfoCache() {
    }
    
    public static PackageInfoCache getInstance() {
        return INSTANCE;
    }

    public final void setContext(final Context context) {
        this.context = context;
    }

    public final List<PackageInfo> getInstalledPackages() {
        if (context != null) {
            try {
                final long now = System.currentTimeMillis();
                final PackageManager packageManager = context.getPackageManager();
                // Refreshes when nothing is cached or the last query is over 15000 ms old: a query
                // at 0 s serves a call at 10 s from cache and requeries at 16 s.
                if (installedPackages == null || (now - lastQueryTime) > 15 * 1000) {
                    installedPackages = packageManager.getInstalledPackages(0);
                    lastQueryTime = now;
                }
            } catch (Exception e) {
            }
        }
        return installedPackages;
    }
}
