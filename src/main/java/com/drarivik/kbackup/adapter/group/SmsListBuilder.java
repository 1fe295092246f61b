/*
 * Turns a map of SMS records into a single expandable SmsDetailAdapter group. collectSms converts
 * each record to an SmsDetailItem, files it into the main or only-in-cloud list according to
 * matchesState and matchesMode, and tallies a GroupResult. Both lists are sorted with
 * SmsDateComparator, and one header keyed 0 is paired with the main list.
 */
package com.drarivik.kbackup.adapter.group;

import android.util.SparseArray;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.adapter.SmsDetailAdapter;
import com.drarivik.kbackup.adapter.SmsDetailItem;
import com.drarivik.kbackup.adapter.SmsGroup;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.aidl.SmsItem;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SmsListBuilder extends GroupBuilder {
    @Override
    public final DetailListAdapter build(
            Map<Long, ? extends ItemDataBase> source,
            boolean restoreMode, boolean sync, boolean backupSDCard) {
        // A null or empty map yields null rather than an adapter, so callers must check for it.
        if (source == null || (source.size() == 0)) {
            return null;
        }
        // 分组：短信、只在云备份
        List<SmsDetailItem> contactList = new ArrayList<SmsDetailItem>();
        List<SmsDetailItem> onlyInCloudSmsList = new ArrayList<SmsDetailItem>();
        // The cast is unchecked: values that are not SmsItem fail with ClassCastException only
        // when collectSms reads them.
        GroupResult result = collectSms((Map<Long, SmsItem>) source, sync,
                backupSDCard, contactList, onlyInCloudSmsList);

        sortList(contactList);
        sortList(onlyInCloudSmsList);

        // 标题名称
        int titleStrId = sync ? R.string.detail_group_sms_all
                : (backupSDCard ? R.string.detail_title_nobackup
                        : R.string.detial_title_norestore);

        // 已选数量
        long[] countAndSize = backupSDCard ? BackupEngineClient.getInstance()
                .getIdsByType(2) : BackupEngineClient.getInstance()
                .getIdsByKind(2);
        // The selected count is zero in sync mode, otherwise element 0 of getIdsByType(2) for
        // SD-card backup or of getIdsByKind(2).
        long selectedCount = !sync ? countAndSize[0] : 0;

        // 创建父节点
        SmsGroup group1 = createHeader(titleStrId, result.allSelected,
                result.count, selectedCount);
        // Unlike the contact header, the total here is result.count, the summed size of every
        // listed message's id list; messages holding 3 and 2 ids give 5.
        SparseArray<SmsGroup> groupHeaders = new SparseArray<SmsGroup>();
        SparseArray<List<SmsDetailItem>> groupsList = new SparseArray<List<SmsDetailItem>>();
        if (group1 != null) {
            groupHeaders.put(0, group1);
            groupsList.put(0, contactList);
        }

        // new GroupAdapter
        SmsDetailAdapter adapter = new SmsDetailAdapter(groupHeaders,
                groupsList, sync, backupSDCard,
                BackupEngineClient.getInstance().getSettingValue(2));
        return adapter;
    }

    private static void sortList(List<SmsDetailItem> funcList) {
        // 排序
        SmsDateComparator sortFunc = SmsDateComparator.getInstance();
        Collections.sort(funcList, sortFunc);
    }

    private static GroupResult collectSms(Map<Long, SmsItem> source,
            boolean sync, boolean backupSDCard, List<SmsDetailItem> contactList,
            List<SmsDetailItem> onlyInCloudList) {
        List<SmsItem> tempList = new ArrayList<SmsItem>();
        tempList.addAll(source.values());
        GroupResult result = new GroupResult();
        for (int i = 0; i < tempList.size(); i++) {
            SmsItem item = tempList.get(i);
            SmsDetailItem funcItem = new SmsDetailItem();
            // paths holds the ids, threadId holds the date that sorting uses, name the body,
            // content the address and photoPath the thread id. Both flags are true for any nonzero
            // value.
            funcItem.paths = item.getIds();
            funcItem.threadId = item.getDate();
            funcItem.name = item.getBody();
            funcItem.content = item.getAddress();
            funcItem.photoPath = item.getThreadId();
            funcItem.syncedFlag = item.getSyncStatus() != 0;
            funcItem.syncModeFlag = item.getSyncMode() != 0;
            if (sync) {
                // In sync mode each item accepted by matchesState is listed unselected and clears
                // allSelected. Items also accepted by matchesMode go into onlyInCloudList as well,
                // add to otherCount and clear noneSelected.
                if (contactList != null && matchesState(sync, backupSDCard, item)) {
                    funcItem.selected = false;
                    if (matchesMode(sync, item)) {
                        onlyInCloudList.add(funcItem);
                        result.otherCount += funcItem.paths.size();
                        result.noneSelected = false;
                    }
                    contactList.add(funcItem);
                    result.count += funcItem.paths.size();
                    result.allSelected = false;
                }
            } else {
                if (matchesState(sync, backupSDCard, item)) {
                    // Outside sync mode, preselection follows syncedFlag for SD-card backup and
                    // syncModeFlag otherwise. Items rejected by matchesState but accepted by
                    // matchesMode are only counted in otherCount.
                    funcItem.selected = backupSDCard ? funcItem.syncedFlag
                            : funcItem.syncModeFlag;
                    contactList.add(funcItem);
                    result.count += funcItem.paths.size();
                } else if (matchesMode(sync, item)) {
                    result.otherCount += funcItem.paths.size();
                    result.noneSelected = false;
                }
            }
        }
        return result;
    }

    private static SmsGroup createHeader(int titleStrId, boolean allselected,
            int count, long size) {
        SmsGroup header = new SmsGroup();
        header.id = 1L;
        header.name = KBackupApplication.mContext.getString(titleStrId);
        header.checked = allselected;
        header.total = count;
        header.selectedCount = size;
        // The header id is always 1, and unlike the contact header this one can be expanded.
        header.expandable = true;
        return header;
    }
}
