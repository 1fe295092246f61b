/*
 * Keeps one list adapter per data type for adapterType 0 and 2, building each on first request
 * from BackupEngineClient items through AdapterFactory. adapterType 1 gets a freshly built adapter
 * on every call and is never stored. A single shared instance comes from getInstance.
 * getSelectedPaths reads only the cached adapterType 2 adapters, so it returns null until
 * getAdapter(type, 2) has run for that type. clearAll drops every cached adapter, so the next
 * getAdapter rebuilds from current engine data.
 */
package com.drarivik.kbackup.cache;

import android.util.SparseArray;

import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AdapterCache {
    private static AdapterCache instance;

    private SparseArray<DetailListAdapter> normalAdapters;
    private SparseArray<DetailListAdapter> selectAdapters;
    private AdapterFactory factory;
    private BackupEngineClient dataProvider;

    /**
     * adapterType 2 builds a selection adapter; 0 and 1 both use createAdapter, with normal mode
     * true only for 0, so 1 takes its switch state from the restore settings. The result is null
     * when the factory has no builder for the type.
     */
    private DetailListAdapter buildAdapter(int type, int adapterType) {
        Map<Long, ? extends ItemDataBase> data =
            dataProvider.getAllItems(type, adapterType);
        DetailListAdapter adapter = null;
        if (adapterType == 2) {
            adapter = factory.createSelectionAdapter(type, data);
        } else {
            adapter = factory.createAdapter(type, data, adapterType == 0);
        }
        return adapter;
    }

    public DetailListAdapter getAdapter(int type, int adapterType) {
        DetailListAdapter adapter = null;
        // Any adapterType other than 0, 1 or 2 falls through and returns null.
        switch (adapterType) {
            case 0:
                adapter = normalAdapters.get(type);
                // A null build result is still stored, so the next call sees null again and
                // retries the build.
                if (adapter == null) {
                    adapter = buildAdapter(type, adapterType);
                    normalAdapters.put(type, adapter);
                }
                break;
            case 2:
                adapter = selectAdapters.get(type);
                if (adapter == null) {
                    adapter = buildAdapter(type, adapterType);
                    selectAdapters.put(type, adapter);
                }
                break;
            case 1:
                adapter = buildAdapter(type, adapterType);
                break;
        }
        return adapter;
    }

    public void removeAdapter(int type, int adapterType) {
        switch (adapterType) {
            case 0:
                normalAdapters.remove(type);
                break;
            case 2:
                selectAdapters.remove(type);
                break;
            // Nothing is cached for adapterType 1, so there is nothing to remove.
            case 1:
                break;
        }
    }

    public void clearAll() {
        normalAdapters.clear();
        selectAdapters.clear();
    }

    private AdapterCache() {
        normalAdapters = new SparseArray<DetailListAdapter>();
        selectAdapters = new SparseArray<DetailListAdapter>();
        factory = new AdapterFactory();
        dataProvider = BackupEngineClient.getInstance();
    }

    public static synchronized AdapterCache getInstance() {
        if (instance == null)
            instance = new AdapterCache();
        return instance;
    }

    /**
     * Returns null when no selection adapter is cached for the type; otherwise an array of the
     * selected items' paths, empty if none are selected. Because the adapter is checked for null
     * first, collectPaths' engine fallback is never reached from here.
     */
    public String[] getSelectedPaths(int type) {
        DetailListAdapter adapter = selectAdapters.get(type);
        List<String> paths = null;
        if (adapter != null) {
            paths = new ArrayList<String>();
            AdapterFactory.collectPaths(adapter, type, paths);
        }
        String[] ret = null;
        if (paths != null) {
            ret = new String[paths.size()];
            for (int i = 0; i < paths.size(); i++) {
                ret[i] = paths.get(i);
            }
        }
        return ret;
    }
}
