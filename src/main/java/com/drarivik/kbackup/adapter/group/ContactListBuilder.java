/*
 * Turns a map of contact records into a ContactDetailAdapter for the detail screen.
 * collectContacts converts each record to a ContactItem, files it into the main or only-in-cloud
 * list according to matchesState and matchesMode, and tallies a GroupResult. Both lists are then
 * sorted with ContactNameComparator, and one non-expandable header is paired with the main list
 * under SparseArray key 0.
 */
package com.drarivik.kbackup.adapter.group;

import android.util.SparseArray;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.ContactDetailAdapter;
import com.drarivik.kbackup.adapter.ContactGroup;
import com.drarivik.kbackup.adapter.ContactItem;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ContactListBuilder extends GroupBuilder {

    @Override
    public final DetailListAdapter build(
            Map<Long, ? extends ItemDataBase> source,
            boolean restoreMode, boolean sync, boolean backupSDCard) {
        // A null or empty map yields null rather than an adapter, so callers must handle a null
        // result.
        if (source == null || (source.size() == 0)) {
            return null;
        }
        // 分组：联系人、只在云备份
        List<ContactItem> contactList = new ArrayList<ContactItem>();
        List<ContactItem> onlyInCloudList = new ArrayList<ContactItem>();
        // The cast is unchecked: a value that is not a ContactsItem fails with ClassCastException
        // only when collectContacts reads it.
        GroupResult result = collectContacts(
                (Map<Long, ContactsItem>) source, sync, backupSDCard,
                contactList, onlyInCloudList);
        sortList(contactList);
        sortList(onlyInCloudList);

        // 标题名称
        int titleStrId = sync ? R.string.detail_group_contact_all
                : (backupSDCard ? R.string.detail_title_nobackup
                        : R.string.detial_title_norestore);
        // 已选数量
        long[] countAndSize = backupSDCard ? BackupEngineClient.getInstance()
                .getIdsByType(1) : BackupEngineClient.getInstance()
                .getIdsByKind(1);
        // The title is the all-contacts string in sync mode, else the no-backup or no-restore
        // string depending on backupSDCard. The selected count is zero in sync mode, otherwise
        // element 0 of getIdsByType(1) for SD-card backup or of getIdsByKind(1).
        long selectedCount = !sync ? countAndSize[0] : 0;
        // 创建父节点
        ContactGroup group1 = createHeader(titleStrId, result.allSelected,
                contactList.size(), selectedCount);
        // Headers and child lists are matched by key. The main header's total is the number of
        // contacts, not the summed phone-number count in result.count.
        SparseArray<ContactGroup> groupHeaders = new SparseArray<ContactGroup>();
        SparseArray<ContactGroup> groupHeaders2 = new SparseArray<ContactGroup>();
        SparseArray<List<ContactItem>> groupsList = new SparseArray<List<ContactItem>>();
        SparseArray<List<ContactItem>> groupsList2 = new SparseArray<List<ContactItem>>();
        if (group1 != null) {
            groupHeaders.put(0, group1);
            groupsList.put(0, contactList);
        }

        // 第二组：只在云备份
        if (sync) {
            // This header takes noneSelected as its checked state and the only-in-cloud list size
            // as its total.
            ContactGroup group2 = createHeader(
                    R.string.detail_group_only_in_cloud, result.noneSelected,
                    onlyInCloudList.size(), selectedCount);
            if (group2 != null) {
                groupHeaders2.put(0, group2);
                groupsList2.put(0, onlyInCloudList);
            }
        }

        // new GroupAdapter
        ContactDetailAdapter adapter = new ContactDetailAdapter(groupHeaders,
                groupsList, sync, backupSDCard,
                BackupEngineClient.getInstance().getSettingValue(1));
        return adapter;
    }

    private static void sortList(List<ContactItem> funcList) {
        // 排序
        Collections.sort(funcList, ContactNameComparator.getInstance(0));
    }

    private static ContactGroup createHeader(int titleStrId,
            boolean allselected, int count, long size) {
        ContactGroup header = new ContactGroup();
        header.id = 1L;
        header.name = KBackupApplication.mContext.getString(titleStrId);
        header.checked = allselected;
        header.total = count;
        header.selectedCount = size;
        header.expandable = false;
        return header;
    }

    /**
     * Builds one ContactItem per record from a copy of the map values. Counts add the size of each
     * item's phone-number list, so a contact with three numbers adds 3.
     */
    private static GroupResult collectContacts(Map<Long, ContactsItem> source,
            boolean sync, boolean backupSDCard, List<ContactItem> contactList,
            List<ContactItem> onlyInCloudList) {
        List<ContactsItem> tempList = new ArrayList<ContactsItem>();
        tempList.addAll(source.values());
        GroupResult result = new GroupResult();
        for (int i = 0; i < tempList.size(); i++) {
            ContactsItem item = tempList.get(i);
            ContactItem funcItem = new ContactItem();
            // Phone numbers go to paths and the organization to photoPath. The two flags are true
            // only when status or mode equals exactly 1.
            funcItem.paths = item.getPhoneNumbers();
            funcItem.name = item.getDisplayName();
            funcItem.syncedFlag = item.getSyncStatus() == 1;
            funcItem.syncModeFlag = item.getSyncMode() == 1;
            funcItem.photoPath = item.getOrganization();
            // Only the first non-empty email and the first non-empty group are kept. If all are
            // empty, number or alternateNumber is left unset here.
            for (String email : item.getEmailAddresses()) {
                if (!email.isEmpty()) {
                    funcItem.number = email;
                    break;
                }
            }
            for (String note : item.getGroups()) {
                if (!note.isEmpty()) {
                    funcItem.alternateNumber = note;
                    break;
                }
            }
            // Contacts flagged here are sorted ahead of the rest by ContactNameComparator.
            funcItem.favorite = item.getContactId() == 1;
            if (item.getState() == 1) {
                long cursor = System.currentTimeMillis();
            }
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
                    // Preselection follows syncedFlag for SD-card backup and syncModeFlag
                    // otherwise.
                    funcItem.selected = backupSDCard ? funcItem.syncedFlag : funcItem.syncModeFlag;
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
}
