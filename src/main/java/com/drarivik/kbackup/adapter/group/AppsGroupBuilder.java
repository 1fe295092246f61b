/*
 * Builds the app detail adapter, which has up to two groups: listed apps, and apps whose local
 * version code exceeds the cloud one. collectApps converts each AppsItem into an AppDetailItem,
 * places it in one of the two lists and returns a selected count per list. build numbers the
 * non-empty lists as groups from 0 and passes groups and rows to an AppDetailAdapter. A null or
 * empty map yields null.
 */
package com.drarivik.kbackup.adapter.group;

import android.util.SparseArray;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.AppDetailAdapter;
import com.drarivik.kbackup.adapter.AppDetailItem;
import com.drarivik.kbackup.adapter.AppGroup;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.aidl.AppsItem;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AppsGroupBuilder extends GroupBuilder {

    @Override
    public final DetailListAdapter build(
            final Map<Long, ? extends ItemDataBase> data,
            final boolean selAll, final boolean isGlobal, final boolean config) {

        if (null != data && 0 != data.size()) {
            SparseArray<List<AppDetailItem>> items = new SparseArray<List<AppDetailItem>>();
            SparseArray<AppGroup> groups = new SparseArray<AppGroup>();

            // 获取原始数据列表
            List<List<AppDetailItem>> datas = new ArrayList<List<AppDetailItem>>();
            // An empty list is added to datas only to keep the update list at position 1; empty
            // lists are skipped below. results always holds two selected counts, in the order
            // listed then update.
            List<Integer> results = collectApps((Map<Long, AppsItem>) data, isGlobal,
                    config, datas);

            // group only counts lists that produce a group, while n tracks the list position. If
            // only the update list survives, it still becomes group 0.
            int group = 0;

            // mapReses and results are read by list position n, not by group. Both must stay in
            // the listed-then-update order that collectApps produces.
            int[] mapReses = new int[] {
                    R.string.detail_group_app_new_item,
                    R.string.detail_group_app_upgrade_item, };

            for (int n = 0; n < datas.size(); ++n) {

                List<AppDetailItem> it = datas.get(n);
                if (it.isEmpty()) {
                    continue;
                }

                // 排序
                Collections.sort(it, AppsComparator.getInstance());
                // 提示信息
                int resId = mapReses[n];
                // 子节点的数目
                int total = it.size();
                // 选中项的数目
                long fileSize = results.get(n);

                // 分组显示的内容
                AppGroup appGroup = new AppGroup();
                // The id and the SparseArray key both equal group.
                appGroup.id = group;
                appGroup.name = KBackupApplication.mContext.getString(resId);
                appGroup.checked = selAll;
                appGroup.total = total;
                appGroup.selectedCount = fileSize;
                appGroup.expandable = false;

                groups.put(group, appGroup);
                items.put(group, it);
                group++;
            }

            // Type 13 identifies apps for getSettingValue.
            AppDetailAdapter managedCursor = new AppDetailAdapter(groups,
                    items, isGlobal, config,
                    BackupEngineClient.getInstance().getSettingValue(13));

            return managedCursor;
        }

        return null;
    }

    /**
     * Returns the selected counts for the listed and update lists, and appends those lists to
     * dataLists. In global mode every state-2 or state-3 item goes unchecked into newApps.
     * Otherwise, items passing matchesState go to newApps, and state-3 items with a higher local
     * than cloud version code go to vUpdates.
     */
    private static List<Integer> collectApps(
            final Map<Long, AppsItem> data,
            final boolean isGlobal, final boolean config,
            final List<List<AppDetailItem>> dataLists) {

        List<Integer> fileSizes = new ArrayList<Integer>();
        int selSize = 0;
        int vUpSize = 0;

        List<AppsItem> value = new ArrayList<AppsItem>();
        value.addAll(data.values());

        List<AppDetailItem> newApps  = new ArrayList<AppDetailItem>();
        List<AppDetailItem> vUpdates = new ArrayList<AppDetailItem>();

        for (int n = 0; n < value.size(); ++n) {

            AppsItem item = value.get(n);
            AppDetailItem detailItem = new AppDetailItem();
            detailItem.appName     = item.getAppName();
            detailItem.iconUrl     = item.getAppIcon();
            detailItem.packageName = item.getPackageName();
            detailItem.cloudVersion= item.getCVersionName();
            detailItem.localVersion= item.getLVersionName();
            detailItem.lVersionCode= item.getLVersionCode();
            detailItem.cVersionCode= item.getCVersionCode();
            detailItem.size        = item.getFileSize();
            detailItem.syncModeFlag= (1 == item.getSyncMode());
            detailItem.syncedFlag  = (1 == item.getSyncStatus());
            detailItem.ids.add(item.getTimestamp());
            detailItem.paths.add(item.getTitle());

            if (isGlobal) {
                // In global mode no item is checked and neither counter grows, so both returned
                // counts are 0.
                if (null != dataLists && matchesState(isGlobal, config, item)) {
                    detailItem.selected = false;
                    newApps.add(detailItem);
                }

                continue;
            }

            if (matchesState(isGlobal, config, item)) {
                // config picks syncedFlag and otherwise syncModeFlag. Each checked item adds 1 to
                // selSize.
                detailItem.selected = config ? detailItem.syncedFlag
                        : detailItem.syncModeFlag;

                newApps.add(detailItem);

                if (detailItem.selected) {
                    selSize++;
                }

            } else if (matchesMode(isGlobal, item)) {
                // Example: local code 12 against cloud code 10 lands in vUpdates. Equal or lower
                // codes leave the item out of both lists.
                if ((detailItem.lVersionCode > detailItem.cVersionCode)) {
                    detailItem.selected = config ? detailItem.syncedFlag
                            : detailItem.syncModeFlag;

                    vUpdates.add(detailItem);

                    if (detailItem.selected) {
                        vUpSize++;
                    }
                }
            }
        }

        // An empty newApps is kept only ahead of a non-empty vUpdates, so each list keeps its
        // position; build skips empty lists so no empty group is built for them.
        if (newApps.size() > 0 || vUpdates.size() > 0) {
            dataLists.add(newApps);
        }

        if (vUpdates.size() > 0) {
            dataLists.add(vUpdates);
        }

        // The counts are added in fixed order, so results.get(0) and results.get(1) in build match
        // list positions 0 and 1.
        fileSizes.add(selSize);
        fileSizes.add(vUpSize);

        return fileSizes;
    }

}
