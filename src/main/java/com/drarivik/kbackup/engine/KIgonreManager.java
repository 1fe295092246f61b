/*
 * Binder stub for IIgnoreManager that passes each call, together with the context from its
 * constructor, to the matching static IgnoreListStore method. Ignore and exclude lists are kept
 * per type id. The methods hold no state of their own, so every result comes straight from
 * IgnoreListStore.
 */
package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.RemoteException;

import com.drarivik.kbackup.ignore.IgnoreListStore;

import java.util.List;

public class KIgonreManager extends com.drarivik.kbackup.aidl.IIgnoreManager.Stub {
    private Context context = null;

    /**
     * The context is kept for every later IgnoreListStore call, so it should stay valid for as
     * long as this stub is bound.
     */
    public KIgonreManager(Context context) {
        this.context = context;
    }

    @Override
    public void setIgnoreList(int type, List<String> ignoreList) throws RemoteException {
        // Hands the whole list to IgnoreListStore, where addIgnorePath and removeIgnorePath change
        // one path at a time.
        IgnoreListStore.setIgnoreList(this.context, type, ignoreList);
    }

    @Override
    public void addIgnorePath(int type, String path) throws RemoteException {
        IgnoreListStore.addIgnorePath(this.context, type, path);
    }

    @Override
    public List<String> getIgnoreList(int type) throws RemoteException {
        return IgnoreListStore.getIgnoreList(this.context, type);
    }

    @Override
    public boolean containsIgnorePath(int type, String key) throws RemoteException {
        return IgnoreListStore.containsIgnorePath(this.context, type, key);
    }

    @Override
    public void setExcludeList(int type, List<String> excludeList) throws RemoteException {
        IgnoreListStore.setExcludeList(this.context, type, excludeList);
    }

    @Override
    public void removeIgnorePath(int type, String ignorePath) throws RemoteException {
        IgnoreListStore.removeIgnorePath(this.context, type, ignorePath);
    }

    @Override
    public List<String> getExcludeList(int type) throws RemoteException {
        return IgnoreListStore.getExcludeList(this.context, type);
    }

    @Override
    public boolean isIgnored(int moduleType, String filePath) throws RemoteException {
        // Takes a module type and a file path and returns IgnoreListStore's answer unchanged.
        return IgnoreListStore.isIgnored(this.context, moduleType, filePath);
    }
}
