/*
 * Watches a file path and hands change events, with the PackageRule given at construction, to the
 * sync service.
 */
package com.drarivik.kbackup.observer;

import android.os.FileObserver;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.engine.EngineServiceLocator;

/**
 * 文件改变监听
 */
public final class PackageFileObserver extends FileObserver {

    private PackageRule rule = null;
    /**
     * Fetched once from the EngineServiceLocator singleton when the observer is created.
     */
    private MusicBackupManager ruleStore = EngineServiceLocator
            .getInstance().getSyncService();

    public PackageFileObserver(String path, PackageRule rule) {
        super(path);
        this.rule = rule;
    }

    /**
     * 处理文件变化
     * @param event
     * @param path
     */
    @Override
    public final void onEvent(int event, String path) {
        // Write-close, move, delete and move-self events pass the event's path and the rule to
        // handlePackageUpdate; any other event value is ignored.
        switch (event) {
            case FileObserver.CLOSE_WRITE:
            case FileObserver.MOVED_FROM:
            case FileObserver.MOVED_TO:
            case FileObserver.DELETE:
            case FileObserver.MOVE_SELF:
                ruleStore.handlePackageUpdate(path, rule);
            default:
                break;
        }
    }
}
