/*
 * Turns a map of alarm items into one header plus its rows for the alarm detail list.
 * collectAlarms converts each AlarmclockItem into a SectionInfo row, filters it with the shared
 * matchesState and matchesMode rules and tallies a GroupResult. build then sorts the rows, picks
 * the header text, reads the last-backup time for type 9 from the engine client and wraps
 * everything in an AlarmDetailAdapter. A null or empty map yields null.
 */
package com.drarivik.kbackup.adapter.group;

import android.util.SparseArray;

import com.drarivik.common.utils.NumberUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.AlarmDetailAdapter;
import com.drarivik.kbackup.adapter.ContactGroup2;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.adapter.SectionInfo;
import com.drarivik.kbackup.aidl.AlarmclockItem;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AlarmGroupBuilder extends GroupBuilder {
    @Override
    public final DetailListAdapter build(
            final Map<Long, ? extends ItemDataBase> data,
            final boolean selAll, final boolean isGlobal, final boolean config) {

        if (null != data && 0 != data.size()) {

            SparseArray<ContactGroup2> groups = new SparseArray<ContactGroup2>();
            SparseArray<List<SectionInfo>> items = new SparseArray<List<SectionInfo>>();

            List<SectionInfo> alarms = new ArrayList<SectionInfo>();
            List<SectionInfo> selecteds = new ArrayList<SectionInfo>();

            // 获取数据
            GroupResult result = collectAlarms(
                    (Map<Long, AlarmclockItem>) data, isGlobal, config, alarms, selecteds);

            // 排序
            sortList(alarms);
            sortList(selecteds);

            // 标题栏资源
            int nResId = isGlobal ? R.string.detail_group_alarm_all
                    : config ? R.string.detail_title_nobackup : R.string.detial_title_norestore;

            // 上次备份时间
            long[] time;
            // Both calls use type 9, the same type passed to getSettingValue below. Keep all three in
            // step.
            if (config) {
                time = BackupEngineClient.getInstance().getIdsByType(9);
            } else {
                time = BackupEngineClient.getInstance().getIdsByKind(9);
            }

            // 全局模式时不显示上次备份时间
            long lastTime = isGlobal ? 0 : time[0];

            // 构建显示在标题栏的项
            ContactGroup2 group = new ContactGroup2();
            // The header's checked state follows the caller's selAll rather than
            // result.allSelected. Its total is the number of listed rows, and the header is not
            // expandable.
            group.id = 1L;
            group.name = KBackupApplication.mContext.getString(nResId);
            group.checked = selAll;
            group.total = result.count;
            group.lastTime = lastTime;
            group.expandable = false;

            // 完成构建并返回
            groups.put(0, group);
            items.put(0, alarms);

            AlarmDetailAdapter managedCursor = new AlarmDetailAdapter(
                    groups, items, isGlobal, config, BackupEngineClient
                            .getInstance().getSettingValue(9));

            return managedCursor;
        }

        return null;
    }

    /**
     * Adds rows that pass matchesState to alarms, and in global mode also adds state-2 rows to
     * selecteds. count adds each listed row's path count and otherCount counts matchesMode rows.
     * allSelected is cleared when global mode lists a row, and noneSelected when a row is counted
     * in otherCount.
     */
    private static GroupResult collectAlarms(
            final Map<Long, AlarmclockItem> data,
            final boolean isGlobal, final boolean config,
            final List<SectionInfo> alarms,
            final List<SectionInfo> selecteds) {

        GroupResult collected = new GroupResult();

        List<AlarmclockItem> value = new ArrayList<AlarmclockItem>();
        value.addAll(data.values());
        for (int n = 0; n < value.size(); ++n) {

            AlarmclockItem item = value.get(n);
            SectionInfo sec = new SectionInfo();

            // Start and size come from parsing the alarm time and the label as integers. These two
            // values are what AlarmComparator sorts on.
            sec.sectionStart   = NumberUtils.parseInt(item.getAlarmTime());
            sec.sectionSize    = NumberUtils.parseInt(item.getLabel());
            sec.contacts       = item.getRepeatDays();
            sec.sectionTitle   = item.getRingtone();
            sec.sectionKey     = item.getAlarmUri();
            sec.syncedFlag     = (1 == item.getSyncStatus());
            sec.syncModeFlag   = (1 == item.getSyncMode());
            // Each row gets exactly one id and one path, so paths.size() adds 1 per row to the
            // counts.
            sec.ids.add(item.getTimestamp());
            sec.paths.add(item.getTitle());

            if (isGlobal) {
                // Global mode lists state-2 and state-3 rows unchecked. A state-2 row is also
                // added to selecteds and counted in otherCount.
                if (null != alarms && matchesState(isGlobal, config, item)) {
                    sec.selected = false;

                    if (matchesMode(isGlobal, item)) {
                        selecteds.add(sec);
                        collected.otherCount++;
                        collected.noneSelected = false;
                    }

                    alarms.add(sec);
                    collected.count += sec.paths.size();
                    collected.allSelected = false;
                }

                continue;
            }

            if (matchesState(isGlobal, config, item)) {
                // Outside global mode, config picks syncedFlag and otherwise syncModeFlag.
                // Example: config true with sync status 1 starts checked.
                sec.selected = config ? sec.syncedFlag : sec.syncModeFlag;
                alarms.add(sec);
                collected.count += sec.paths.size();

            } else if (matchesMode(isGlobal, item)) {
                collected.otherCount += sec.paths.size();
                collected.noneSelected = false;
            }
        }

        return collected;
    }

    private static void sortList(List<SectionInfo> data) {
        Collections.sort(data, AlarmComparator.getInstance());
    }
}
