/*
 * Reacts to app install and removal broadcasts. For an added package it updates that package's
 * rule in PackageRuleManager2 and then passes the name to the sync service's handlePackage. For a
 * removed package it disables the package in PackageRuleManager2. Each branch logs any exception
 * through KLog instead of letting it escape onReceive.
 */
package com.drarivik.kbackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.PackageRuleManager2;
import com.drarivik.kbackup.engine.EngineServiceLocator;

public class PackageRecerver extends BroadcastReceiver {

    /**
     * Fetched from EngineServiceLocator on the first package-added broadcast this instance handles
     * and reused afterwards.
     */
    private MusicBackupManager musicBackupManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                try {
                    // Package broadcasts carry a package: URI, so the scheme-specific part is the
                    // bare name, e.g. package:com.example.app gives com.example.app.
                    String pkgName = intent.getData().getSchemeSpecificPart();
                    PackageRuleManager2.getInstance(context)
                            .updatePackageRule(pkgName, true, null, null);
                    if (musicBackupManager == null) {
                        musicBackupManager = EngineServiceLocator.getInstance().getSyncService();
                    }
                    musicBackupManager.handlePackage(pkgName);
                } catch (final Exception e) {
                    String err = e.getMessage();
                    KLog.error(KLog.KLogFeature.alone, "PackageRecerver.onReceive:ACTION_PACKAGE_ADDED " + err);
                }
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                try {
                    String pkgName = intent.getData().getSchemeSpecificPart();
                    PackageRuleManager2.getInstance(context)
                            .disablePackage(pkgName);
                } catch (final Exception e) {
                    String err = e.getMessage();
                    KLog.error(KLog.KLogFeature.alone, "PackageRecerver.onReceive:ACTION_PACKAGE_REMOVED " + err);
                }
            }
        }
    }
}
