/*
 * Turns a map of dictionary records into a DictionaryDetailAdapter with one header per language.
 * groupByLanguage splits the records into per-language lists and returns how many entries in each
 * group are preselected, keyed by the group's extra text. build then sorts the groups and the
 * entries within each group, and stores each header and its list under the same SparseArray key 0,
 * 1, 2 and so on.
 */
package com.drarivik.kbackup.adapter.group;

import android.util.SparseArray;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.adapter.DictionaryDetailAdapter;
import com.drarivik.kbackup.adapter.DictionaryGroup;
import com.drarivik.kbackup.adapter.DictionaryItem2;
import com.drarivik.kbackup.aidl.DictionaryItem;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the dictionary detail list with one header per group of entries sharing a language.
 * Groups are ordered by GroupComparator and entries by title.
 */
public final class LanguageListBuilder extends GroupBuilder {

    @Override
    public final DetailListAdapter build(
            Map<Long, ? extends ItemDataBase> source,
            boolean restoreMode, boolean sync, boolean backupSDCard) {
        // A null or empty map yields null instead of an adapter.
        if (source == null || (source.size() == 0)) {
            return null;
        }
        // 父节点链表
        SparseArray<DictionaryGroup> groupHeaders = new SparseArray<DictionaryGroup>();
        // 子节点链表
        SparseArray< List<DictionaryItem2> > groupsList = new SparseArray< List<DictionaryItem2> >();
        List< List<DictionaryItem2> > funcLists = new ArrayList<List<DictionaryItem2>>();
        List< List<DictionaryItem2> > selectLists = new ArrayList<List<DictionaryItem2>>();
        // The cast is unchecked: values that are not DictionaryItem fail only when groupByLanguage
        // reads them.
        Map<String, Integer> counts = groupByLanguage(
                (Map<Long, DictionaryItem>) source, sync, backupSDCard,
                funcLists, selectLists);
        // Groups must be sorted before the loop, because selectedPos assigns keys in list order
        // and that order is the display order.
        Collections.sort(funcLists, GroupComparator.getInstance());

        int selectedPos = 0;
        for (int i = 0; i < funcLists.size(); i++) {
            List<DictionaryItem2> subList = funcLists.get(i);
            // 排序
            Collections.sort(subList, ItemNameComparator.getInstance());
            // 收集标题、选择状态、数量
            String title = subList.get(0).extra;
            int count = subList.size();
            // Every entry in a group shares the same extra text, so reading it after sorting still
            // finds the key groupByLanguage stored. Unboxing to int relies on that key being
            // present.
            int haveCount = counts.get(subList.get(0).extra);
            DictionaryGroup header = new DictionaryGroup();
            header.id = 1L;
            header.name = title;
            // Headers start checked in restore mode. selectedCount is the number of entries whose
            // path was already chosen.
            header.checked = restoreMode;
            header.total = count;
            header.selectedCount = haveCount;
            header.expandable = false;

            groupHeaders.put(selectedPos, header);
            groupsList.put(selectedPos, subList);
            selectedPos++;
        }

        // new GroupAdapter
        DictionaryDetailAdapter adapter = new DictionaryDetailAdapter(
                groupHeaders, groupsList, sync, backupSDCard,
                BackupEngineClient.getInstance().getSettingValue(7));
        return adapter;
    }

    /**
     * Groups entries by getLanguage in quadratic time, consuming a copy of the values. Each group
     * keeps the source's iteration order.
     */
    private Map<String, Integer> groupByLanguage(Map<Long, DictionaryItem> source,
                    boolean sync, boolean backupSDCard,
                    List<List<DictionaryItem2>> funcList,
                    List<List<DictionaryItem2>> selectList) {
        // Maps each group's extra text to its count of preselected entries.
        Map<String, Integer> ret = new HashMap<String, Integer>();
        List<DictionaryItem> tempList = new ArrayList<DictionaryItem>();
        tempList.addAll(source.values());
        // Preselection comes from the backup list when backupSDCard is set and from the restore
        // list otherwise; a null list is treated as empty.
        List<String> havesel = backupSDCard ? BackupEngineClient.getInstance()
                .getBackupSelectedDictionaries() : BackupEngineClient.getInstance()
                .getRestoreSelectedDictionaries();
        int index = 0;
        int index2 = 0;
        if (havesel == null) {
            havesel = new ArrayList<String>();
        }
        while (tempList.size() > 0) {
            int selectedItemCount = 0;
            // 键相同的条目归为一组
            List<DictionaryItem2> list = new ArrayList<DictionaryItem2>();
            List<DictionaryItem2> selectlist = new ArrayList<DictionaryItem2>();
            // The first remaining record seeds a new group and is removed before the scan, so it
            // is never matched against itself.
            DictionaryItem srcitem = tempList.get(0);
            {
                DictionaryItem2 destItem = createLanguageItem(srcitem);
                selectedItemCount += addItem(havesel, srcitem, destItem,
                        list, selectlist, sync, backupSDCard);
                tempList.remove(0);
            }
            for (int j = 0; j < tempList.size(); j++) {
                DictionaryItem dbItem = tempList.get(j);
                // Languages are compared as raw strings, before an empty one is renamed. Example:
                // for en, fr, en, the first pass takes index 0, finds the second en at j = 1,
                // removes it and steps j back so the shifted element is not skipped. The next pass
                // then handles fr.
                if (srcitem.getLanguage().equals(dbItem.getLanguage())) {
                    DictionaryItem2 destItem = createLanguageItem(dbItem);
                    selectedItemCount += addItem(havesel, dbItem, destItem,
                            list, selectlist, sync, backupSDCard);
                    tempList.remove(j);
                    j--;
                }
            }
            // If matchesState rejected every record, the group stays empty and gets neither a list
            // nor a count. Because index equals the list's size, add(index, list) appends.
            if (list.size() > 0) {
                funcList.add(index, list);
                index++;
            }
            if (selectlist.size() > 0) {
                selectList.add(index2, list);
                index2++;
            }
            if (list.size() > 0) {
                ret.put(list.get(0).extra, selectedItemCount);
            }
        }
        return ret;
    }

    /**
     * Returns 1 when the entry counts as preselected and 0 otherwise; only the non-sync branch can
     * return 1.
     */
    private static int addItem(List<String> havesel, DictionaryItem srcitem,
            DictionaryItem2 destitem, List<DictionaryItem2> list,
            List<DictionaryItem2> selectlist,
            boolean sync,
            boolean backupSDCard) {
        int wordCount = 0;
        // In sync mode accepted entries start unselected, and those also accepted by matchesMode
        // are added to selectlist as well.
        if (sync) {
            if (matchesState(sync, backupSDCard, srcitem)) {
            	destitem.selected = false;
                if (matchesMode(sync, srcitem)) {
                    selectlist.add(destitem);
                }
                list.add(destitem);
            }
        } else {
            if (matchesState(sync, backupSDCard, srcitem)) {
                list.add(destitem);
            	// Outside sync mode an entry is preselected when its path is in havesel.
            	destitem.selected = havesel.contains(srcitem.getPath());
                if (destitem.selected) {
                	wordCount += 1;
                }
            }
        }
        return wordCount;
    }
    
    /**
     * Copies one record into a DictionaryItem2, with the timestamp as its id and the language as
     * extra. An empty language becomes the localised all-languages title, which GroupComparator
     * places first.
     */
    private static DictionaryItem2 createLanguageItem(DictionaryItem srcItem) {
        DictionaryItem2 destItem = new DictionaryItem2();
    	destItem.ids.add(srcItem.getTimestamp());
    	destItem.paths.add(srcItem.getPath());
    	destItem.title = srcItem.getTitle();
    	destItem.shortcut = srcItem.getShortcut();
    	destItem.extra = srcItem.getLanguage();
        if (destItem.extra.equals(""))
            destItem.extra = KBackupApplication.mContext
                    .getString(R.string.all_lanuage);
        destItem.syncedFlag = srcItem.getSyncStatus() == 1;
        destItem.syncModeFlag = srcItem.getSyncMode() == 1;
    	return destItem;
    }
}
