/*
 * Builds one header plus bookmark rows from a map of browser items. collectBrowser drains a copy
 * of the map's values, maps each BrowserItem onto a BookmarkItem and filters with the shared state
 * rules. build sorts the rows newest first, chooses the header text, reads the last-backup time
 * for type 10 and hands header and rows to a BookmarkDetailAdapter. A null or empty map yields
 * null.
 */
package com.drarivik.kbackup.adapter.group;

import android.util.SparseArray;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.BookmarkDetailAdapter;
import com.drarivik.kbackup.adapter.BookmarkHeader;
import com.drarivik.kbackup.adapter.BookmarkItem;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.aidl.BrowserItem;
import com.drarivik.kbackup.aidl.ItemDataBase;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class BrowserGroupBuilder extends GroupBuilder {

    @Override
    public final DetailListAdapter build(
            final Map<Long, ? extends ItemDataBase> data,
            final boolean selAll, final boolean isGlobal, final boolean config) {

        if (null != data && 0 != data.size()) {

            SparseArray<BookmarkHeader> groups = new SparseArray<BookmarkHeader>();
            SparseArray<List<BookmarkItem>> items = new SparseArray<List<BookmarkItem>>();

            List<BookmarkItem> allBms = new ArrayList<BookmarkItem>();
            List<BookmarkItem> selecteds = new ArrayList<BookmarkItem>();

            // 获取数据
            GroupResult result = collectBrowser((Map<Long, BrowserItem>) data,
                    isGlobal, config, allBms, selecteds);

            // 排序
            sortList(allBms);
            sortList(selecteds);

            // 标题栏资源
            int nResId = isGlobal ? R.string.detail_group_bookmark_all
                    : config ? R.string.detail_title_nobackup : R.string.detial_title_norestore;

            // 上次备份时间
            long[] time;
            // Both calls use type 10, matching getSettingValue below.
            if (config) {
                time = BackupEngineClient.getInstance().getIdsByType(10);
            } else {
                time = BackupEngineClient.getInstance().getIdsByKind(10);
            }

            // 全局模式时不显示上次备份时间
            long lastTime = isGlobal ? 0 : time[0];

            // 构建标题栏
            BookmarkHeader header = new BookmarkHeader();
            // checked comes from the selAll argument, while total is the number of bookmark rows
            // collected.
            header.id = 1L;
            header.name = KBackupApplication.mContext.getString(nResId);
            header.checked = selAll;
            header.total = result.count;
            header.lastTime = lastTime;
            header.expandable = false;

            // 构建完成，返回
            groups.put(0, header);
            items.put(0, allBms);

            BookmarkDetailAdapter managedCursor = new BookmarkDetailAdapter(
                    groups, items, isGlobal, config, BackupEngineClient
                            .getInstance().getSettingValue(10));

            return managedCursor;
        }

        return null;
    }

    /**
     * Fills datas with the bookmark rows to list and, in global mode, fills selecteds with state-2
     * rows. count tallies listed rows and otherCount tallies rows matching matchesMode.
     */
    private static GroupResult collectBrowser(
            final Map<Long, BrowserItem> data,
            final boolean isGlobal, final boolean config,
            final List<BookmarkItem> datas,
            final List<BookmarkItem> selecteds) {

        GroupResult collected = new GroupResult();

        List<BrowserItem> browsers = new ArrayList<BrowserItem>();

        browsers.addAll(data.values());

        // Each pass reads and removes the head of the copy, so the loop ends once the copy is
        // empty. The caller's map is not changed.
        while (browsers.size() > 0) {
            BrowserItem cur = browsers.get(0);

            BookmarkItem item = new BookmarkItem();
            item.ids.add(cur.getTimestamp());
            item.paths.add(cur.getTitle());
            // Fields are copied as the code pairs them: title takes the URL, url the page title,
            // visitCount the folder id and imageUrl the item title. timestamp, which
            // BrowserComparator sorts on, is the created time.
            item.title = cur.getUrl();
            item.url = cur.getPageTitle();
            item.visitCount = cur.getFolderId();
            item.sortIndex = cur.getPosition();
            item.timestamp = cur.getCreatedTime();
            item.imageKey = cur.getFaviconUrl();
            item.imageUrl = cur.getTitle();
            item.syncedFlag   = (1 == cur.getSyncStatus());
            item.syncModeFlag = (1 == cur.getSyncMode());

            browsers.remove(0);

            if (isGlobal) {
                // Global mode lists state-2 and state-3 rows unchecked and also adds state-2 rows
                // to selecteds. Each listed row adds 1 to count and clears allSelected.
                if (null != datas && matchesState(isGlobal, config, cur)) {
                    item.selected = false;

                    if (matchesMode(isGlobal, cur)) {
                        selecteds.add(item);
                        collected.otherCount++;
                        collected.noneSelected = false;
                    }

                    datas.add(item);
                    collected.count++;
                    collected.allSelected = false;
                }

                continue;
            }

            if (matchesState(isGlobal, config, cur)) {
                item.selected = config ? item.syncedFlag : item.syncModeFlag;

                datas.add(item);
                collected.count += item.paths.size();

            } else if (matchesMode(isGlobal, cur)) {
                collected.otherCount++;
                collected.noneSelected = false;
            }
        }

        return collected;
    }

    private static void sortList(List<BookmarkItem> data) {
        Collections.sort(data, BrowserComparator.getInstance());
    }
}
