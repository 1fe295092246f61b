/*
 * Builds one expandable header over call log rows. collectCallLogs turns each CalllogItem into a
 * CallLogItem whose paths hold the call's numbers, filters it with the shared state rules and
 * counts numbers rather than rows. build sorts newest first, picks the header text, reads the
 * last-backup time for type 3 and wraps the result in a CallLogDetailAdapter. A null or empty map
 * yields null.
 */
package com.drarivik.kbackup.adapter.group;

import android.util.SparseArray;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.CallLogDetailAdapter;
import com.drarivik.kbackup.adapter.CallLogGroup;
import com.drarivik.kbackup.adapter.CallLogItem;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.aidl.CalllogItem;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CallLogGroupBuilder extends GroupBuilder {

    @Override
    public final DetailListAdapter build(
            final Map<Long, ? extends ItemDataBase> data,
            final boolean selAll, final boolean isGA, final boolean config) {

        if (null != data && 0 != data.size()) {

            SparseArray<CallLogGroup> groups = new SparseArray<CallLogGroup>();
            SparseArray<List<CallLogItem>> items = new SparseArray<List<CallLogItem>>();

            List<CallLogItem> realData = new ArrayList<CallLogItem>();
            List<CallLogItem> selecteds = new ArrayList<CallLogItem>();

            // 获取数据
            GroupResult result = collectCallLogs(
                    (Map<Long, CalllogItem>) data, selAll, isGA, config,
                    realData, selecteds);

            // 排序
            sortList(realData);
            sortList(selecteds);

            // 标题栏资源
            int nResId = isGA ? R.string.detail_group_calllog_all
                    : config ? R.string.detail_title_nobackup : R.string.detial_title_norestore;

            // 上次备份时间
            long time[] = null;
            // Both calls use type 3, matching getSettingValue below.
            if (config) {
                time = BackupEngineClient.getInstance().getIdsByType(3);
            } else {
                time = BackupEngineClient.getInstance().getIdsByKind(3);
            }

            // 全局模式时不显示上次备份时间
            long lastTime = isGA ? 0 : time[0];

            // The header check follows result.allSelected, which is cleared only when global mode
            // lists at least one call. Outside global mode it stays true regardless of selAll.
            boolean selAll2 = result.allSelected;

            // 标题项
            CallLogGroup group = new CallLogGroup();
            group.id = 1L;
            group.name = KBackupApplication.mContext.getString(nResId);
            group.checked = selAll2;
            // total is the sum of phone numbers across listed rows, so a call with two numbers
            // adds 2.
            group.total = result.count;
            group.lastTime = lastTime;
            group.expandable = true;

            groups.put(0, group);
            items.put(0, realData);

            CallLogDetailAdapter managedCursor = new CallLogDetailAdapter(groups,
                    items, isGA, config, BackupEngineClient.getInstance().getSettingValue(3));

            return managedCursor;
        }

        return null;
    }

    private static void sortList(List<CallLogItem> data) {
        Collections.sort(data, CallLogComparator.getInstance());
    }

    /**
     * Fills dataList with listed calls and, in global mode, fills selecteds with state-2 calls.
     * Each row's starting selection is taken from selAll.
     */
    private static GroupResult collectCallLogs(
            final Map<Long, CalllogItem> items,
            final boolean selAll, final boolean isGA, final boolean config,
            final List<CallLogItem> dataList,
            final List<CallLogItem> selecteds) {

        GroupResult collected = new GroupResult();

        List<CalllogItem> value = new ArrayList<CalllogItem>();
        value.addAll(items.values());
        for (int n = 0; n < value.size(); ++n) {
            CalllogItem it = value.get(n);
            CallLogItem item = new CallLogItem();
            // paths receives all of the call's numbers, so one row can add more than 1 to count or
            // otherCount.
            item.paths.addAll(it.getNumbers());
            item.name = it.getContactName();
            item.time = it.getCallTime();
            item.incoming = (1 == it.getCallType());
            item.photoPath = it.getCallNote();
            // These flags are true for any non-zero status or mode, not only for 1.
            item.syncedFlag   = (0 != it.getSyncStatus());
            item.syncModeFlag = (0 != it.getSyncMode());

            // Every row that is added to a list has this value reset below: to false in global
            // mode, or to a sync flag otherwise.
            item.selected = selAll;

            if (isGA) {
                if (null != dataList && matchesState(isGA, config, it)) {
                    item.selected = false;

                    if (matchesMode(isGA, it)) {
                        selecteds.add(item);
                        collected.otherCount += item.paths.size();
                        collected.noneSelected = false;
                    }

                    dataList.add(item);
                    collected.count += item.paths.size();
                    collected.allSelected = false;
                }

                continue;
            }

            if (matchesState(isGA, config, it)) {
                // Example: config true with sync status 2 gives syncedFlag true, so the row starts
                // checked.
                item.selected = config ? item.syncedFlag : item.syncModeFlag;

                dataList.add(item);
                collected.count += item.paths.size();

            } else if (matchesMode(isGA, it)) {
                collected.otherCount += item.paths.size();
                collected.noneSelected = false;
            }
        }

        return collected;
    }
}
