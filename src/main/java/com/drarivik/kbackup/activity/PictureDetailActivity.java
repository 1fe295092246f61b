/*
 * Lets the user choose which photo folders, or video folders when showList is false, to include,
 * shown as one expanded group. refreshData reads the matching count, switches between the list and
 * the no-data views, and builds a new adapter. Its callback refreshes the cloud space, bottom
 * button and checkbox progress on each selection change, and in video mode rejects sizes over the
 * storage quota. The data-changed broadcast and onCloudRefresh both rerun refreshData. Tapping a
 * folder opens PictureDirDetailActivity, and the bottom button writes the selected and unselected
 * paths back to the engine before finishing.
 */
package com.drarivik.kbackup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.PictureDirExpandableAdapter;
import com.drarivik.kbackup.adapter.PictureDirGroup;
import com.drarivik.kbackup.adapter.PictureDirItem;
import com.drarivik.kbackup.adapter.SelectionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片目录选择 Activity
 */
public class PictureDetailActivity extends BaseDetailActivity {

    /**
     * Picture count when showList is true and video count otherwise; it also caps the progress
     * shown.
     */
    private int pictureCount;
    PictureDirExpandableAdapter expandableAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver dataChangeReceiver;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshData();
        dataChangeReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Any non-null intent matching the filter triggers a full rebuild.
                if (intent != null) {
                    refreshData();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.drarivik.kbackup.ACTION_PICTURE_DATA_CHANGED");
        registerReceiver(dataChangeReceiver, filter);
    }

    /**
     * Each call that finds data creates a new adapter and sets it on the list, replacing the
     * previous one.
     */
    final void refreshData() {
        if (showList) {
            pictureCount = backupEngine.getPictureCount();
        } else {
            pictureCount = backupEngine.getVideoCount();
        }
        boolean noData = pictureCount <= 0;
        if (noData) {
            expandableList.setVisibility(View.GONE);
            showNoData(true, detailType, showList);
            setBottomLayoutVisible(false);
            setCloudSpaceVisible(false);
        } else {
            expandableList.setVisibility(View.VISIBLE);
            showNoData(false, detailType, showList);
            setBottomLayoutVisible(true);
            setCloudSpaceVisible(true);
            List<PictureDirGroup> groups = new ArrayList<PictureDirGroup>();
            // Only one group is ever supplied.
            groups.add(new PictureDirGroup());
            expandableAdapter = new PictureDirExpandableAdapter(showList, groups, new SelectionCallback() {
                @Override
                public final void reserveSpace(long space) {
                    updateCloudSpace(space);
                    updateBottomButton();
                    updateProgress();
                }
                
                @Override
                public final boolean exceedsLimit(long size) {
                    boolean spaceShort = false;
                    // Applies only in video mode: a size above getStorageQuota shows a toast and
                    // returns true.
                    if (!showList && size  > backupEngine.getStorageQuota()) {
                        Toast.makeText(PictureDetailActivity.this, R.string.toast_restore_storage_not_enough, Toast.LENGTH_SHORT).show();
                        spaceShort = true;
                    }
                    return spaceShort;
                }
            });
            expandableList.setAdapter(expandableAdapter);
            expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                        int childPosition, long id) {
                    PictureDirExpandableAdapter adapter = (PictureDirExpandableAdapter)parent.getExpandableListAdapter();
                    PictureDirItem child = adapter.getChildItem(groupPosition, childPosition);
                    long[] selections = child.getCounts(showList);
                    // The size selected in other folders, e.g. 500 selected in total with 120 in
                    // this folder gives 380.
                    long underSpace = adapter.getSelectedSize() - selections[1];
                    Intent intent = new Intent(PictureDetailActivity.this, PictureDirDetailActivity.class);
                    intent.putExtra("extra_package_name", child.path);
                    intent.putExtra("extra_picture_total_count", child.totalCount);
                    intent.putExtra("extra_picture_select_count", selections[0]);
                    intent.putExtra("extra_picture_total_size", child.totalSize);
                    intent.putExtra("extra_picture_select_size", selections[1]);
                    intent.putExtra("extra_picture_extra_select_size", underSpace);
                    intent.putExtra("list_type", showList);
                    intent.putExtra("extra_picture_status",
                            PictureDirExpandableAdapter.stateFor(showList));
                    intent.putExtra("extra_picture_dir_name", child.displayName);
                    intent.putExtra("extra_picture_available_storage_size", backupEngine.getStorageQuota());
                    intent.putExtra("extra_picture_storage_used_size", expandableAdapter.getSelectedSize());
                    startActivityForResult(intent, 200);
                    // Returning false leaves the click unconsumed.
                    return false;
                }
            });
            expandAllGroups(groups);
        }
        // Runs 50 ms later even when there is no data, so the checkbox is updated either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                updateProgress();
            }
        }, 50L);
        // Cloud space is shown only in picture mode with data, which overrides the visible state
        // set above for video mode. The adapter is non-null here because a positive count built it
        // in this call.
        if (!showList || pictureCount <= 0) {
            setCloudSpaceVisible(false);
        } else {
            updateCloudSpace(expandableAdapter.getSelectedSize());
            setCloudSpaceVisible(true);
        }
    }
    
    final void updateProgress() {
        int progress = 0;
        if (expandableAdapter != null) {
            progress = (int) expandableAdapter.getSelectedCount();
        }
        // Selection is capped at the count, e.g. 15 selected with a count of 12 shows 12.
        progress = progress > pictureCount ? pictureCount : progress;
        updateCheckBox(progress, pictureCount);
    }
    
    private void expandAllGroups(List<PictureDirGroup> groups) {
        final int size = groups.size();
        for (int i = 0; i < size; i++) {
            expandableList.expandGroup(i);
        }
    }
    
    @Override
    protected void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
            // The returned path is removed from the adapter, but only if both exist.
            case 200: {
                if (data != null) {
                    String path = data.getStringExtra("extra_package_name");
                    if (expandableAdapter != null && !TextUtils.isEmpty(path)) {
                        expandableAdapter.removePath(path);
                    }
                }
                break;
            }
            default:
                break;
            }
        }
    }
    
    @Override
    protected final void onTitleClick() {
        super.onTitleClick();
        finishWithDetailType();
    }

    @Override
    protected final void onCheckBoxClick() {
        super.onCheckBoxClick();
        final boolean isSelectAll = isCheckBoxChecked();
        if (expandableAdapter != null) {
            expandableAdapter.selectAll(isSelectAll);
        }
    }

    @Override
    protected void onDestroy() {
        if (dataChangeReceiver != null) {
            // Nulled after unregistering so a second pass does not unregister it again.
            unregisterReceiver(dataChangeReceiver);
            dataChangeReceiver = null;
        }
        super.onDestroy();
        if (expandableAdapter != null) {
            expandableAdapter.clearCache();
            System.gc();
        }
    }

    @Override
    protected final void onCloudRefresh() {
        super.onCloudRefresh();
        refreshData();
        updateProgress();
        if (expandableAdapter != null) {
            updateCloudSpace(expandableAdapter.getSelectedSize());
        }
    }
    
    @Override
    protected final void onBottomButtonClick() {
        super.onBottomButtonClick();
        // In picture mode without cloud space, the expand-space flow opens instead of saving.
        if (hasCloudSpace() || !showList) {
            if (expandableAdapter != null) {
                String[] reseverPaths = expandableAdapter.getSelectedPaths();
                if (reseverPaths != null && reseverPaths.length > 0) {
                    // Selected paths are marked true and unselected ones false, each only when its
                    // array is non-empty.
                    backupEngine.setPackagesSelected(reseverPaths, showList, true);
                }
                String[] packageNotToSave = expandableAdapter.getUnselectedPaths();
                if (packageNotToSave != null && packageNotToSave.length > 0) {
                    backupEngine.setPackagesSelected(packageNotToSave, showList, false);
                }
            }
            finishWithDetailType();
        } else {
            openExpandSpace();
        }
    }
    
    @Override
    protected void onResume() {
        if (!statsReported) {
            statsReported = true;
            // Tab show 32 is reported once per instance.
            TabShowStats.reportTabShow(32);
        }
        super.onResume();
    }
}
