/*
 * Base class for the per-type builders. build turns an item map into a DetailListAdapter, and two
 * helpers use an item's state to decide which items are listed and which are counted separately.
 */
package com.drarivik.kbackup.adapter.group;

import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.aidl.ItemDataBase;

import java.util.Map;

public abstract class GroupBuilder {

    public abstract DetailListAdapter build(
            final Map<Long, ? extends ItemDataBase> data,
            final boolean selAll, final boolean isGA, final boolean config);

    // 条目是否列入当前列表
    protected static boolean matchesState(boolean isGA, boolean config,
            ItemDataBase cur) {

        // In global mode, states 2 and 3 are listed. Otherwise config lists only state 1, and
        // non-config lists only state 2.
        boolean ret = false;

        if (isGA) {
            if (3 == cur.getState() || 2 == cur.getState()) {
                ret = true;
            }
        } else if (config && 1 == cur.getState()) {
            ret = true;

        } else if (!config && (2 == cur.getState())) {
            ret = true;
        }

        return ret;
    }

    // 条目是否计入其他数目
    protected static boolean matchesMode(boolean isGA, ItemDataBase cur) {

        // Global mode counts state 2 separately, and non-global mode counts state 3.
        if (isGA) {
            return (2 == cur.getState());
        } else {
            return (3 == cur.getState());
        }
    }
}
