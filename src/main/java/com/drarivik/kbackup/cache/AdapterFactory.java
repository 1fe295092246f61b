/*
 * Maps data type codes to GroupBuilder instances and turns an engine item map into a
 * DetailListAdapter. Types without a registered builder, such as 12, 14 or 15, yield null.
 * createAdapter takes the initial switch state from BackupSwitches in normal mode and from
 * SwitchIndexMap otherwise. createSelectionAdapter always passes the switch off and dividers
 * allowed. collectPaths gathers paths from an adapter's selected children, or item titles from the
 * engine when no adapter is given.
 */
package com.drarivik.kbackup.cache;

import android.util.SparseArray;

import com.drarivik.kbackup.adapter.DetailItem;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.adapter.group.AlarmGroupBuilder;
import com.drarivik.kbackup.adapter.group.AppsGroupBuilder;
import com.drarivik.kbackup.adapter.group.BrowserGroupBuilder;
import com.drarivik.kbackup.adapter.group.CalendarGroupBuilder;
import com.drarivik.kbackup.adapter.group.CallLogGroupBuilder;
import com.drarivik.kbackup.adapter.group.ContactListBuilder;
import com.drarivik.kbackup.adapter.group.GroupBuilder;
import com.drarivik.kbackup.adapter.group.LanguageListBuilder;
import com.drarivik.kbackup.adapter.group.SmsListBuilder;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.define.SwitchIndexMap;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.List;
import java.util.Map;

public final class AdapterFactory {
    /**
     * Builders keyed by data type; one builder instance per type is reused for every adapter
     * built.
     */
    private SparseArray<GroupBuilder> adapters;

    public AdapterFactory() {
        adapters = new SparseArray<GroupBuilder>();
        adapters.put(1, new ContactListBuilder());
        adapters.put(2, new SmsListBuilder());
        adapters.put(3, new CallLogGroupBuilder());
        adapters.put(9, new AlarmGroupBuilder());
        adapters.put(10, new BrowserGroupBuilder());
        adapters.put(4, new CalendarGroupBuilder());
        adapters.put(7, new LanguageListBuilder());
        adapters.put(13, new AppsGroupBuilder());
    }

    /**
     * Example: for type 2 in normal mode the switch comes from BackupSwitches.isSwitchEnabled(2),
     * backup item (0,1); outside normal mode it comes from SwitchIndexMap, restore item 1.
     */
    public DetailListAdapter createAdapter(int type,
            Map<Long, ? extends ItemDataBase> dataMap, boolean isNormalMode) {
        DetailListAdapter adapter = null;
        GroupBuilder builder = adapters.get(type);
        if (builder != null) {
            boolean isSwitchEnabled = false;
            if (isNormalMode) {
                isSwitchEnabled = BackupSwitches
                        .isSwitchEnabled(type);
            } else {
                isSwitchEnabled = SwitchIndexMap
                        .isSwitchEnabled(type);
            }
            // Dividers are allowed only for selection adapters, never here.
            boolean allowGetDivider = false;
            adapter = builder.build(dataMap, isSwitchEnabled, allowGetDivider, isNormalMode);
        }
        return adapter;
    }

    public DetailListAdapter createSelectionAdapter(int type,
            Map<Long, ? extends ItemDataBase> dataMap) {
        DetailListAdapter adapter = null;
        GroupBuilder builder = adapters.get(type);
        if (builder != null) {
            adapter = builder.build(dataMap, false, true, false);
        }
        return adapter;
    }

    /**
     * Appends to the caller's list without clearing it; duplicates are not removed.
     */
    public static void collectPaths(DetailListAdapter adapter, int type,
            List<String> paths) {
        // With no adapter, every item the engine returns for adapterType 2 contributes its title,
        // selected or not.
        if (adapter == null) {
            Map<Long, ? extends ItemDataBase> map = BackupEngineClient
                    .getInstance().getAllItems(type, 2);
            if (map != null) {
                for (Map.Entry<Long, ? extends ItemDataBase> m : map.entrySet()) {
                    paths.add(m.getValue().getTitle());
                }
            }
        } else {
            // Walks each group, then each child in it, adding all paths of items whose selected
            // flag is set.
            SparseArray<? extends List<? extends DetailItem>> group = adapter.getChildren();
            for (int i = 0; i < group.size(); i++) {
                final List<? extends DetailItem> child = group.valueAt(i);
                for (int j = 0; j < child.size(); j++) {
                    final DetailItem item = child.get(j);
                    if (item.selected) {
                        paths.addAll(item.paths);
                    }
                }
            }
        }
    }

}
