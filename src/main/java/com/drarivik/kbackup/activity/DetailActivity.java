/*
 * Shows one detail type's items as an expandable, selectable list and hands the user's selection
 * to the backup engine when the bottom button is pressed. initView takes the adapter from
 * AdapterCache, keyed by detailType and a list-mode flag, and registers this activity as its
 * selection listener; it then shows either the list or the no-data state. onSelectionChanged keeps
 * the selected and unselected path lists apart and refreshes the summary checkbox. Back and title
 * clicks instead discard the cached adapter through saveSelection. The image cache is created on
 * demand and cleared in onDestroy.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.adapter.DetailGroup;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.adapter.SelectionListener2;
import com.drarivik.kbackup.cache.AdapterCache;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.SimpleImageCache;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseDetailActivity implements
        SelectionListener2 {

    /**
     * Comes from AdapterCache and may be null when nothing is cached, which is why most methods
     * check it before use.
     */
    protected DetailListAdapter adapter;

    /**
     * Created only when there are items, kept across the re-runs of initView that onCloudRefresh
     * triggers, and released in onDestroy.
     */
    private ImageCache imageCache;

    /**
     * Read from the "detail_type" extra after initView has run, defaulting to -1; it is used only
     * to pick the stats code in onResume, separately from the inherited detailType.
     */
    private int detailType2 ;
    /**
     * If you don't select any item, these two list are null, you have to check
     * when you use them.
     */
    private List<String> selectedPaths = null, unselectedPaths = null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        detailType2 = getIntent().getIntExtra("detail_type", -1);
    } 

    private void initView() {
        // The second key is 0 in list mode and 1 otherwise; saveSelection uses the same mapping,
        // so both address the same cache entry.
        adapter = AdapterCache.getInstance().getAdapter(
                detailType, showList ? 0 : 1);
        if (hasItems()) {
            showNoData(false, detailType, showList);
            setBottomLayoutVisible(true);
            if (imageCache == null)
                imageCache = new SimpleImageCache(KPictureDef.maxCacheBytes);
            adapter.setImageCache(imageCache);
            adapter.setSelectionListener(this);
            expandableList.setAdapter(adapter);
            // Groups are expanded once, and the click listener below returns true to consume group
            // clicks, so the user cannot collapse them.
            adapter.expandAllGroups(expandableList);
            expandableList
                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView parent,
                                View v, int groupPosition, long id) {
                            return true;
                        }
                    });
        } else {
            showNoData(true, detailType, showList);
            setBottomLayoutVisible(false);
        }
        // The summary update is deferred by 50 ms through a Handler on the current thread's looper
        // instead of running inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSummary();
            }
        }, 50);
        // Only type 13 shows the cloud space panel, seeded here with the adapter's selected size;
        // onSelectionChanged keeps it current for the same type.
        if (detailType == 13) {
            setCloudSpaceVisible(true);
            if (adapter != null) {
                updateCloudSpace(adapter.getSelectedSize());
            }
        } else {
            setCloudSpaceVisible(false);
        }
    }

    /**
     * Sums the child list sizes, reading entries with get(i) for keys 0 to size()-1. For example,
     * groups holding 3 and 0 children give a count of 3, so the result is true; a null adapter or
     * null children gives false.
     */
    protected final boolean hasItems() {
        boolean flag = false;
        if (adapter != null) {
            int count = 0;
            SparseArray data = adapter.getChildren();
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    count += ((List) data.get(i)).size();
                }
            }
            if (count > 0) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Totals the per-group counters: groups at 2 of 5 and 0 of 3 call updateCheckBox(2, 8). When
     * the adapter or its groups are null, the checkbox is left untouched.
     */
    final void updateSummary() {
        int selectedCount = 0, totalCount = 0;
        if (adapter != null) {
            SparseArray<? extends DetailGroup> array = adapter.getGroups();
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    selectedCount += array.get(i).selectedCount;
                    totalCount += array.get(i).total;
                }
                updateCheckBox(selectedCount, totalCount);
            }
        }
    }

    private static void saveSelection(int type, boolean showList) {
        AdapterCache.getInstance().removeAdapter(type, showList ? 0 : 1);
    }

    @Override
    protected final void onBottomButtonClick() {
        super.onBottomButtonClick();
        if (adapter != null) {
            // Each array stays null when its list is null or empty, so the engine receives null
            // rather than a zero-length array.
            String[] paths = null, unselectedPaths2 = null;
            if (selectedPaths != null && selectedPaths.size() > 0) {
                paths = new String[selectedPaths.size()];
                paths = selectedPaths.toArray(paths);
            }
            if (unselectedPaths != null && unselectedPaths.size() > 0) {
                unselectedPaths2 = new String[unselectedPaths.size()];
                unselectedPaths2 = unselectedPaths.toArray(unselectedPaths2);
            }
            if (showList)
                backupEngine.applyListSelection(paths, unselectedPaths2, detailType);
            else
                backupEngine.getCountByPathPairsB(paths, unselectedPaths2, detailType);
        }
        // Finishes even when there is no adapter, in which case nothing is sent to the engine.
        finishWithDetailType();
    }

    @Override
    protected final void onTitleClick() {
        super.onTitleClick();
        saveSelection(detailType, showList);
        finishWithDetailType();
    }

    @Override
    protected final void onCheckBoxClick() {
        super.onCheckBoxClick();
        boolean isChecked = isCheckBoxChecked();
        if (adapter != null) {
            // The checkbox state has already been toggled by the time it is read, so the whole
            // adapter follows the new value.
            adapter.selectAll(isChecked);
        }
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onSelectionChanged(List<String> paths, boolean selected) {
        if (selected) {
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<String>();
            }
            selectedPaths.addAll(paths);
            if (unselectedPaths != null) {
                unselectedPaths.removeAll(paths);
            }
        } else {
            if (unselectedPaths == null) {
                unselectedPaths = new ArrayList<String>();
            }
            unselectedPaths.addAll(paths);
            if (selectedPaths != null) {
                selectedPaths.removeAll(paths);
            }
        }
        updateSummary();

        if (detailType == 13) {
            updateCloudSpace(adapter.getSelectedSize());
        }
    }

    @Override
    public void onBackPressed() {
        saveSelection(detailType, showList);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageCache != null) {
            imageCache.clearCache();
            imageCache = null;
            // Clears the cache before dropping the reference and then requests a collection.
            System.gc();
        }
    }

    @Override
    protected final void onCloudRefresh() {
        super.onCloudRefresh();
        // Rebuilds from whatever adapter the cache now holds, then updates the summary at once as
        // well as through the delayed post.
        initView();
        updateSummary();
    }

    @Override
    protected void onResume() {
        // The inherited flag limits this to one report per instance; the default -1 and any type
        // not listed report nothing.
        if(!statsReported) {
            statsReported = true;
            switch (detailType2) {
            case 2:
                TabShowStats.reportTabShow(26);
                break;
            case 3:
                TabShowStats.reportTabShow(27);
                break;
            case 4:
                TabShowStats.reportTabShow(30);
                break;
            case 7:
                TabShowStats.reportTabShow(29);
                break;
            case 9:
                TabShowStats.reportTabShow(31);
                break;
            case 10:
                TabShowStats.reportTabShow(28);
                break;
            }
        }
        
        super.onResume();
    }
    
}
