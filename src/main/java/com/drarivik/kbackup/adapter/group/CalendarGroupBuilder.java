/*
 * Builds one expandable header plus calendar event rows for the detail list. collectCalendar
 * copies and drains the map's CalendarItem values into CalendarItem2 rows, filtered with the
 * shared state rules. build sorts them by start time, picks the header text, reads the last-backup
 * time for type 4 and passes everything to a CalendarDetailAdapter. A null or empty map yields
 * null.
 */
package com.drarivik.kbackup.adapter.group;

import android.util.SparseArray;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.CalendarDetailAdapter;
import com.drarivik.kbackup.adapter.CalendarGroup;
import com.drarivik.kbackup.adapter.CalendarItem2;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.aidl.CalendarItem;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CalendarGroupBuilder extends GroupBuilder {

    @Override
    public final DetailListAdapter build(
            final Map<Long, ? extends ItemDataBase> data,
            final boolean selAll, final boolean isGlobal, final boolean config) {

        if (null != data && 0 != data.size()) {

            SparseArray<CalendarGroup> groups    = new SparseArray<CalendarGroup>();
            SparseArray<List<CalendarItem2>> items = new SparseArray<List<CalendarItem2>>();

            List<CalendarItem2> all = new ArrayList<CalendarItem2>();
            List<CalendarItem2> selected = new ArrayList<CalendarItem2>();

            // 获取数据
            GroupResult result = collectCalendar((Map<Long, CalendarItem>) data,
                    isGlobal, config, all, selected);

            sortList(all);
            sortList(selected);

            // 标题栏资源
            int nResId = isGlobal ? R.string.detail_group_calendar_all
                    : config ? R.string.detail_title_nobackup : R.string.detial_title_norestore;

            // 上次备份时间
            long time[] = null;
            // Both calls use type 4, matching getSettingValue below.
            if (config) {
                time = BackupEngineClient.getInstance().getIdsByType(4);
            } else {
                time = BackupEngineClient.getInstance().getIdsByKind(4);
            }

            // 全局模式时不显示上次备份时间
            long lastTime = isGlobal ? 0L : time[0];

            // The header's checked state comes from result.allSelected, not from the selAll
            // argument. It is false once global mode lists any event, and true in every other
            // case.
            boolean selAll2 = result.allSelected;

            // 生成标题栏所需要的信息
            CalendarGroup group = new CalendarGroup();
            group.id = 1L;
            group.name = KBackupApplication.mContext.getString(nResId);
            group.checked = selAll2;
            group.total = result.count;
            group.lastTime = lastTime;
            group.expandable = true;

            // 构建完成，返回
            groups.put(0, group);
            // Key 0 ties the header to the sorted event rows.
            items.put(0, all);

            CalendarDetailAdapter managedCursor = new CalendarDetailAdapter(
                    groups, items, isGlobal, config, BackupEngineClient
                            .getInstance().getSettingValue(4));

            return managedCursor;
        }

        return null;
    }

    private static void sortList(List<CalendarItem2> data) {
        Collections.sort(data, CalendarComparator.getInstance());
    }

    /**
     * Adds rows that pass matchesState to datas, and in global mode also puts state-2 rows into
     * selecteds. count and otherCount add each row's path count, which is 1 because every row gets
     * a single path.
     */
    private static GroupResult collectCalendar(
            final Map<Long, CalendarItem> data,
            final boolean isGlobal, final boolean config,
            final List<CalendarItem2> datas,
            final List<CalendarItem2> selecteds) {

        GroupResult collected = new GroupResult();

        List<CalendarItem> events = new ArrayList<CalendarItem>();

        events.addAll(data.values());

        // Each pass reads and then removes the first element until the copy is empty. The map
        // itself is not changed.
        while (events.size() > 0) {
            CalendarItem cur = events.get(0);

            CalendarItem2 item = new CalendarItem2();
            item.ids.add(cur.getTimestamp());
            item.paths.add(cur.getTitle());

            events.remove(0);

            item.title = cur.getEventTitle();
            // The start time becomes the sort key for CalendarComparator, and allDay is taken from
            // isAnnual.
            item.timestamp = cur.getStartTime();
            item.allDay = cur.isAnnual();
            item.color = cur.getColor();
            item.syncedFlag   = (1 == cur.getSyncStatus());
            item.syncModeFlag = (1 == cur.getSyncMode());

            if (isGlobal) {
                // Global mode lists state-2 and state-3 events unchecked and clears allSelected,
                // which leaves the header unchecked in build.
                if (null != datas && matchesState(isGlobal, config, cur)) {
                    item.selected = false;

                    if (matchesMode(isGlobal, cur)) {
                        selecteds.add(item);
                        collected.otherCount += item.paths.size();
                        collected.noneSelected = false;
                    }

                    datas.add(item);
                    collected.count += item.paths.size();

                    collected.allSelected = false;
                }

                continue;
            }

            if (matchesState(isGlobal, config, cur)) {
                // Outside global mode, config picks syncedFlag and otherwise syncModeFlag.
                // Example: config false with sync mode 1 starts checked.
                item.selected = config ? item.syncedFlag : item.syncModeFlag;

                datas.add(item);
                collected.count += item.paths.size();

            } else if (matchesMode(isGlobal, cur)) {
                collected.otherCount += item.paths.size();
                collected.noneSelected = false;
            }
        }

        return collected;
    }
}
