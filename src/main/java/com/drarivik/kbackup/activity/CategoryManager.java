/*
 * Builds and holds the list of backup categories, one CategoryItem per id in
 * BackupTypes.allTypeIds, filled from BackupEngineClient counts, SwitchIndexMap switch states and
 * saved settings. A single shared instance keeps the last built list in items. getCategories,
 * refreshCategories, buildAllCategories, buildCachedCategories and setItems replace that list. The
 * mark, count and lookup methods then read or change the status, progress and flags of those same
 * CategoryItem objects. clearItems and reset drop the list, so the next build starts fresh.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.CategoryItem;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.ItemInfo;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.define.BackupTypeNames;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.SwitchIndexMap;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.IntentUtil;

import java.util.ArrayList;

public final class CategoryManager {
    private static CategoryManager instance;
    /**
     * Holds an icon for each type, matched by position to BackupTypes.allTypeIds. The loops index
     * both arrays with the same i, so the two must keep the same order and this array must be at
     * least as long.
     */
    private static final int[] iconResIds;
    /**
     * The last built list, shared by every status, count and lookup method. It is null until a
     * build runs, and again after clearItems or reset.
     */
    private ArrayList<CategoryItem> items;
    private BackupEngineClient engine;
    private Context context;

    /**
     * Creates the shared instance from the application context on the first call; every later call
     * returns that same object.
     */
    public static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager(KBackupApplication.mContext);
        }
        return instance;
    }

    private CategoryManager(Context ctx) {
        this.context = ctx;
        this.engine = BackupEngineClient.getInstance();
    }

    /**
     * Builds one item per type id and fills its counts from the engine according to mode. It then
     * sets each item's checked state and supported flag, and returns supported items followed by
     * unsupported ones. Mode 2 fills totalCount, selectedCount and size, and drops types whose
     * total is zero or less. Modes 0 and 1 fill phoneCount and cloudCount.
     */
    private ArrayList<CategoryItem> buildCategories(int mode, boolean enableAll) {
        ArrayList<CategoryItem> result = new ArrayList<CategoryItem>();
        ArrayList<CategoryItem> supported = new ArrayList<CategoryItem>();
        ArrayList<CategoryItem> unsupported = new ArrayList<CategoryItem>();
        boolean hideSwitches = BackupSwitches.shouldHideSwitches();
        boolean skipVideo = false;
        // Unless key_video_move_used is enabled, type 15 is left out when the engine reports no
        // items for it.
        if (!BackupSettings.getInstance(context).isEnabledFor("key_video_move_used", false)) {
            int videoCount = engine.getItemCount(15);
            boolean noVideos = videoCount <= 0;
            skipVideo = noVideos;
        }
        for (int i = 0; i < BackupTypes.allTypeIds.length; i++) {
            if (BackupTypes.allTypeIds[i] == 15 && skipVideo) continue;
            // Type 14 is left out whenever BackupSwitches says switches are hidden.
            if (hideSwitches && 14 == BackupTypes.allTypeIds[i]) continue;
            CategoryItem item = new CategoryItem();
            item.category = BackupTypes.allTypeIds[i];
            if (mode == 2) {
                item.totalCount = engine.getStatusE(item.category);
                if (item.category == 12) {
                    item.extraSize = engine.getTotalSize(item.category);
                }
                // counts holds the selected count at index 0 and the size at index 1.
                long[] counts = engine.getIdsByKind(item.category);
                item.selectedCount = (int) counts[0];
                item.size = counts[1];
            } else if (mode == 0 || mode == 1) {
                int localTotal = engine.getSyncedCount(item.category);
                int backupTotal = engine.getStatusE(item.category);
                int extraCount = engine.getCountById(item.category);
                // phoneCount is the synced count plus the count by id. For types 4 and 12,
                // cloudCount comes from separate engine calls; for other types it is synced plus
                // status count. Example: synced 3, status 5 and by-id 2 give phoneCount 5 and
                // cloudCount 8.
                item.phoneCount = localTotal + extraCount;
                if (4 == item.category) {
                    item.cloudCount = engine.getBackupProgress();
                } else if (12 == item.category) {
                    item.cloudCount = engine.getCountByType(item.category);
                } else {
                    item.cloudCount = localTotal + backupTotal;
                }
            }
            // Only mode 2 drops empty types. Modes 0 and 1 do not set totalCount here, so every
            // type is kept.
            boolean skipIfEmpty = mode == 2 && item.totalCount <= 0;
            if (!skipIfEmpty) {
                item.name = BackupTypeNames.getTypeName(context, item.category);
                item.iconRes = iconResIds[i];
                item.progress = 0;
                // With enableAll, each type is checked and its switch turned on. Types 12 and 15
                // are the exception: they are unchecked and disabled in the engine. All other
                // types get selectedCount equal to totalCount.
                if (enableAll) {
                    item.checked = true;
                    SwitchIndexMap.setSwitchEnabled(item.category, true);
                    if (item.category == 12 || item.category == 15) {
                        item.checked = false;
                        engine.setCategoryEnabled(item.category, false);
                    } else {
                        engine.setCategoryEnabled(item.category, true);
                        item.selectedCount = item.totalCount;
                    }
                } else {
                    // Without enableAll, the final state follows selectedCount. A count above zero
                    // checks the item and turns its switch on; zero or less unchecks it and turns
                    // the switch off.
                    item.checked = SwitchIndexMap.isSwitchEnabled(item.category);
                    if (item.selectedCount <= 0) {
                        item.checked = false;
                        SwitchIndexMap.setSwitchEnabled(item.category, false);
                    } else {
                        item.checked = true;
                        SwitchIndexMap.setSwitchEnabled(item.category, true);
                    }
                }
                // From API 19 on, type 2 is unchecked unless this app is the default SMS app. This
                // overrides both branches above.
                if (item.category == 2 && Build.VERSION.SDK_INT >= 19 && !IntentUtil.isDefaultSmsApp(context)) {
                    item.checked = false;
                    SwitchIndexMap.setSwitchEnabled(item.category, false);
                }
                // When type 12's size exceeds the engine's storage quota, for example size 600
                // against quota 500, it is unchecked, disabled in the engine, and its selection
                // and size are zeroed.
                if (item.category == 12 && item.size > engine.getStorageQuota()) {
                    item.checked = false;
                    SwitchIndexMap.setSwitchEnabled(item.category, false);
                    engine.setCategoryEnabled(12, false);
                    item.selectedCount = 0;
                    item.size = 0;
                }
                // Only mode 2 asks the engine whether a type is supported; other modes mark every
                // item supported.
                if (mode == 2) {
                    item.supported = engine.isTypeSupported(item.category);
                } else {
                    item.supported = true;
                }
                if (item.supported) {
                    // Type 15 goes to the front of its group while the others keep type order. The
                    // result is supported items, then unsupported ones, each group led by 15 when
                    // present.
                    if (item.category == 15) {
                        supported.add(0, item);
                    } else {
                        supported.add(item);
                    }
                } else if (item.category == 15) {
                    unsupported.add(0, item);
                } else {
                    unsupported.add(item);
                }
            }
        }
        if (supported.size() > 0) {
            result.addAll(supported);
        }
        if (unsupported.size() > 0) {
            result.addAll(unsupported);
        }
        return result;
    }

    /**
     * Mode 2 builds with all types enabled. It stores the result in items only when the result is
     * not empty, but returns the built list even if it is empty. Other modes discard items and
     * rebuild. If items is still null after that, a second build fills it and is returned.
     */
    public final ArrayList<CategoryItem> getCategories(int mode) {
        ArrayList<CategoryItem> built = null;
        if (mode == 2) {
            built = buildCategories(mode, true);
            if (built.size() > 0) {
                items = built;
            }
        } else {
            items = null;
        }
        if (items == null) {
            items = buildCategories(mode, true);
            built = items;
        }
        return built;
    }

    /**
     * Works like mode 2 of getCategories, with preserveSelection passed through as
     * buildCategories' enableAll flag. An empty result leaves the old items in place, and a second
     * build runs only when items is still null.
     */
    public final ArrayList<CategoryItem> refreshCategories(boolean preserveSelection) {
        ArrayList<CategoryItem> built = buildCategories(2, preserveSelection);
        if (built.size() > 0) {
            items = built;
        }
        if (items == null) {
            items = buildCategories(2, preserveSelection);
            built = items;
        }
        return built;
    }

    /**
     * Stores the given list itself as the held list and returns it.
     */
    public final ArrayList<CategoryItem> setItems(ArrayList<CategoryItem> src) {
        items = src;
        return items;
    }

    /**
     * Builds an item for each type using the engine passed in, with counts from its CategoryInfo
     * and progress from cacheInfo when that id is cached. The supported flag comes from the shared
     * engine field, not the parameter. The returned list replaces items.
     */
    public final ArrayList<CategoryItem> buildAllCategories(SparseArray<ItemInfo> cacheInfo, BackupEngineClient engine) {
        int id;
        String name;
        ArrayList<CategoryItem> result = new ArrayList<CategoryItem>();
        for (int i = 0; i < BackupTypes.allTypeIds.length; i++) {
            id = BackupTypes.allTypeIds[i];
            name = BackupTypeNames.getTypeName(context, id);
            CategoryItem item = new CategoryItem();
            item.category = id;
            item.name = name;
            item.iconRes = iconResIds[i];
            CategoryInfo info = new CategoryInfo();
            engine.fillCategoryInfo(id, info);
            // The done count is successes plus skips: for example, 7 succeeded and 1 skipped give
            // 8.
            item.selectedCount = (int) (info.getSuccessCount() + info.getSkippedCount());
            item.totalCount = (int) info.getTotalCount();
            item.supported = this.engine.isTypeSupported(id);
            item.progress = 0;
            if (cacheInfo != null && cacheInfo.get(id) != null) {
                item.progress = cacheInfo.get(id).count;
            }
            // Engine status 0 drops the type from the list. Status 2 forces supported and sets
            // status 3, 1 sets status 5, and 3 sets status 4. Any other value leaves status
            // untouched.
            switch (info.getStatus()) {
                case 0:
                    continue;
                case 2:
                    item.supported = true;
                    item.status = 3;
                    break;
                case 1:
                    item.status = 5;
                    break;
                case 3:
                    item.status = 4;
                    break;
                default:
                    break;
            }
            Log.e("xxxxx", String.format("id:%s, name:%s, (%s,%s), status:%s, support:%s", new Object[]{item.category, item.name, item.selectedCount, item.totalCount, item.status, Boolean.valueOf(item.supported)}));
            result.add(item);
        }
        items = result;
        return items;
    }

    /**
     * Builds items only for types present in cacheInfo, in type order, taking status and progress
     * from the cache and marking each item supported. The returned list replaces items.
     */
    public final ArrayList<CategoryItem> buildCachedCategories(SparseArray<ItemInfo> cacheInfo, BackupEngineClient engine) {
        ArrayList<CategoryItem> result = new ArrayList<CategoryItem>();
        for (int i = 0; i < BackupTypes.allTypeIds.length; i++) {
            ItemInfo info = cacheInfo.get(BackupTypes.allTypeIds[i]);
            if (info != null) {
                int id = BackupTypes.allTypeIds[i];
                String name = BackupTypeNames.getTypeName(context, id);
                CategoryItem item = new CategoryItem();
                item.category = id;
                item.name = name;
                item.iconRes = iconResIds[i];

                CategoryInfo catInfo = new CategoryInfo();
                engine.fillCategoryInfo(id, catInfo);

                // Engine counts are used when the engine's total is positive; otherwise the counts
                // packed into the cached timestamp are used.
                if (catInfo.getTotalCount() > 0L) {
                    item.selectedCount = (int) (catInfo.getSuccessCount() + catInfo.getSkippedCount());
                    item.totalCount = (int) catInfo.getTotalCount();
                } else {
                    // high 32 bits hold the total, low 32 bits the done count
                    item.totalCount = (int)(info.timestamp >> 32);
                    // For example, a timestamp of (10L << 32) | 4 yields totalCount 10 and
                    // selectedCount 4.
                    item.selectedCount = (int)(info.timestamp & 0xFFFFFFFFL);
                }
                // Caps the done count at the total, so 12 done against a total of 10 shows as 10.
                if (item.selectedCount > item.totalCount) {
                    item.selectedCount = item.totalCount;
                }
                item.status = info.type;
                item.progress = info.count;
                item.supported = true;
                result.add(item);
            }
        }
        items = result;
        return items;
    }

    /**
     * Sums cloudCount over the held items; returns 0 when no list is held.
     */
    public final int getTotalCount() {
        int sum = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                sum += items.get(i).cloudCount;
            }
        }
        return sum;
    }

    /**
     * Returns true as soon as any item has a larger phoneCount than cloudCount, and false when no
     * list is held.
     */
    public final boolean hasPendingUpdates() {
        boolean result = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CategoryItem item = items.get(i);
                if (item.phoneCount > item.cloudCount) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Counts supported items in any given list, not only the held one; a null list counts as 0.
     */
    public static int countSupported(ArrayList<CategoryItem> list) {
        int count = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).supported) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Drops unsupported items and sets status on the rest: 5 when the item is unchecked or has
     * nothing selected, 4 otherwise.
     */
    public final void removeUnsupported() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CategoryItem item = items.get(i);
                if (!item.supported) {
                    items.remove(i);
                    // Stepping back after a removal stops the loop skipping the next item, which
                    // has shifted into slot i.
                    i--;
                } else if (!item.checked || item.selectedCount == 0) {
                    item.status = 5;
                } else {
                    item.status = 4;
                }
            }
        }
    }

    /**
     * Sets status 1 on every held item.
     */
    public final void markAllIdle() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).status = 1;
            }
        }
    }

    /**
     * Sets status 2 on every held item.
     */
    public final void markAllPaused() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).status = 2;
            }
        }
    }

    /**
     * Starts every item's progress from 0 again.
     */
    public final void resetProgress() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).progress = 0;
            }
        }
    }

    /**
     * Sets status 0 on every held item.
     */
    public final void markAllReady() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).status = 0;
            }
        }
    }

    public final void clearItems() {
        items = null;
    }

    /**
     * Counts held items that are both supported and checked.
     */
    public final int countReady() {
        int count = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CategoryItem item = items.get(i);
                if (item.supported && item.checked) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the type ids of held items in list order, skipping null entries. The result is empty
     * when no list is held.
     */
    public final ArrayList<Integer> getIds() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CategoryItem item = items.get(i);
                if (item != null) {
                    result.add(item.category);
                }
            }
        }
        return result;
    }

    public static void onInit() {
    }

    public final void reset() {
        items = null;
    }

    /**
     * Sets status 3 on the held item for this id; unknown ids are ignored.
     */
    public final void markWaiting(int id) {
        if (items != null) {
            CategoryItem item = findItemById(id);
            if (item != null) {
                item.status = 3;
            }
        }
    }

    /**
     * Sets status 5 on the held item for this id; unknown ids are ignored.
     */
    public final void markCancelled(int id) {
        if (items != null) {
            CategoryItem item = findItemById(id);
            if (item != null) {
                item.status = 5;
            }
        }
    }

    /**
     * Moves every item in status 3 to status 6 and leaves all others as they are.
     */
    public final void markPendingQueued() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CategoryItem item = items.get(i);
                if (3 == item.status) {
                    item.status = 6;
                }
            }
        }
    }

    /**
     * Returns the position of the first item with this id. It returns 0 when the id is absent or
     * no list is held, which is the same value as the first position.
     */
    public final int indexOfId(int id) {
        int index = 0;
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                CategoryItem item = items.get(i);
                if (item != null && item.category == id) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Returns null when no list is held or the index is at or past the end.
     */
    public final CategoryItem getItem(int index) {
        CategoryItem result = null;
        if (items != null && index < items.size()) {
            result = items.get(index);
        }
        return result;
    }

    /**
     * Searches the list in order and returns the first item with this category, or null if none
     * matches.
     */
    private CategoryItem findItemById(int id) {
        CategoryItem result = null;
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                CategoryItem item = items.get(i);
                if (item.category == id) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    static {
        iconResIds = new int[]{
                R.drawable.icon_blue_video,
                R.drawable.icon_blue_contacts,
                R.drawable.icon_blue_sms,
                R.drawable.icon_blue_calllog,
                R.drawable.icon_blue_alarm,
                R.drawable.icon_blue_bookmark,
                R.drawable.icon_blue_dictionary,
                R.drawable.icon_blue_calendar,
                R.drawable.icon_blue_photo,
                R.drawable.icon_blue_music
        };
        instance = null;
    }
}
