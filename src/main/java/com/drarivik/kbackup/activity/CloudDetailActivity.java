/*
 * Lists the cloud files of one category, taken from the inherited detailType, in a pinned-header
 * expandable list. An edit mode lets the user select files and delete them, and the list reloads
 * after a successful delete. loadData takes an adapter from the shared AdapterCache, gives it a
 * thumbnail cache and keeps every group expanded. The refreshing flag is passed to
 * applyCheckState, which switches the bottom bar, the summary and the adapter's edit mode
 * together. Selection changes arrive through SelectionListener2 and update the summary;
 * deleteSelected sends AdapterCache's selected paths to backupEngine, and onDeleteFinished clears
 * the cache, then reloads on result 0 or shows the error otherwise.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.DetailGroup;
import com.drarivik.kbackup.adapter.DetailListAdapter;
import com.drarivik.kbackup.adapter.SelectionListener2;
import com.drarivik.kbackup.cache.AdapterCache;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.ui.widget.CloudSpaceInfoLayout;
import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.SimpleImageCache;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.List;

public class CloudDetailActivity extends BaseCloudDetailActivity implements SelectionListener2 {
    protected PinnedHeaderExpandableListView listView;

    protected DetailListAdapter adapter;

    private ImageCache imageCache;

    /**
     * True while edit mode is on. onDeleteClick sets it; reset, cancel, a successful delete and
     * onDestroy clear it.
     */
    private boolean refreshing = false;

    // 云端空间信息
    private CloudSpaceInfoLayout spaceInfoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_detail);

        listView = (PinnedHeaderExpandableListView) findViewById(R.id.list_detail);
        spaceInfoLayout = (CloudSpaceInfoLayout) findViewById(R.id.cloud_space_info);
        // The list first loads outside edit mode, for the category the base read from the intent.
        loadData(refreshing, false);
    }

    /**
     * Sums getItemCount and getOtherItemCount. Zero, such as 0 + 0, goes to
     * onCategoryEmpty(isRestore) without touching the adapter field. Any other sum, such as 3 + 0,
     * fetches the adapter and falls back to onListEmpty if it has no children.
     */
    private void loadData(boolean showCheckBox, boolean isRestore) {
        final int tCategory = detailType;
        int al = backupEngine.getItemCount(tCategory);
        int tl = backupEngine.getOtherItemCount(tCategory);
        int size = al + tl;
        if (size == 0) {
            onCategoryEmpty(isRestore);
        } else {
            adapter = AdapterCache.getInstance().getAdapter(detailType, 2);
            if (hasData()) {
                listView.setVisibility(View.VISIBLE);
                // The new adapter is assigned before applyCheckState, so the summary and the edit
                // mode apply to it rather than to a previous one.
                adapter.setSelectionListener(this);
                applyCheckState(showCheckBox);
                // 创建缩略图缓存
                if (imageCache == null) {
                    // Created only once and reused across reloads; onDestroy clears it.
                    imageCache = new SimpleImageCache(KPictureDef.maxCacheBytes);
                }
                adapter.setImageCache(imageCache);
                listView.setAdapter(adapter);
                adapter.expandAllGroups(listView);
                // 屏蔽分组点击，分组始终保持展开
                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public final boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        // Returning true consumes every group click, so the groups expanded above
                        // cannot be collapsed.
                        return true;
                    }
                });
                adapter.notifyDataSetChanged();
                updateSelectedCount(getAdapterCount());
                updateDeleteButton(getAdapterCount());
            } else {
                onListEmpty();
            }
        }
    }

    /**
     * Looks up the child lists under keys 0 to size-1 and adds up their sizes; the result is false
     * when there is no adapter, no children, or only empty lists.
     */
    protected final boolean hasData() {
        int count = 0;
        if (adapter != null) {
            SparseArray children = adapter.getChildren();
            if (null != children) {
                for (int i = 0; i < children.size(); i++) {
                    count += ((List) children.get(i)).size();
                }
            }
        }
        return count > 0;
    }

    @Override
    protected void onResume() {
        // Reports a tab-show stat only while statsReported is false; a category without a case
        // still sets the flag but sends nothing.
        if (!statsReported) {
            statsReported = true;
            switch (detailType) {
                case 2:
                    TabShowStats.reportTabShow(36);
                    break;
                case 3:
                    TabShowStats.reportTabShow(37);
                    break;
                case 4:
                    TabShowStats.reportTabShow(40);
                    break;
                case 7:
                    TabShowStats.reportTabShow(39);
                    break;
                case 9:
                    TabShowStats.reportTabShow(41);
                    break;
                case 10:
                    TabShowStats.reportTabShow(38);
                    break;
            default:
                break;
            }
        }
        // The selected count is refreshed on every resume, before super.onResume runs.
        updateSelectedCount(getAdapterCount());
        super.onResume();
    }

    @Override
    protected final void resetSelection() {
        super.resetSelection();
        if (adapter != null) {
            adapter.selectAll(false);
        }

        refreshing = false;
        applyCheckState(refreshing);
    }

    @Override
    protected final void cancelSelection() {
        super.cancelSelection();
        refreshing = false;
        applyCheckState(refreshing);

        releaseAdapter();
    }

    @Override
    protected final void onTitleClick() {
        super.onTitleClick();
        finishPage();
    }

    @Override
    protected final void onCheckBoxClick() {
        super.onCheckBoxClick();
        boolean selectAll = isCheckBoxChecked();
        if (adapter != null) {
            adapter.selectAll(selectAll);
        }
    }

    @Override
    protected final void onDeleteClick() {
        super.onDeleteClick();
        refreshing = true;
        applyCheckState(refreshing);
    }

    /**
     * With showButton true, it adds up selectedCount and total across the groups under keys 0 to
     * size-1; groups at 2/5 and 1/4 give updateCheckBox(3, 9). With showButton false, it hides the
     * title's right-hand layout. Nothing happens when there is no adapter.
     */
    private void updateSummary(boolean showButton) {
        if (adapter == null) {
            return;
        }

        int fileNum = 0;
        int fileSize = 0;
        if (showButton) {
            SparseArray groups = adapter.getGroups();
            if (groups != null) {
                int size = groups.size();
                for (int i = 0; i < size; i++) {
                    fileNum += ((DetailGroup) groups.get(i)).selectedCount;
                    fileSize += ((DetailGroup) groups.get(i)).total;
                }
                updateCheckBox(fileNum, fileSize);
            }
        } else {
            hideTitleRightLayout();
        }
    }

    @Override
    public final void refresh() {
        if (adapter != null) {
            final int size = getAdapterCount();
            updateSelectedCount(size);
            updateDeleteButton(size);
        }
    }

    @Override
    public final void onSelectionChanged(List<String> checkedFiles, boolean isEdit) {
        updateSummary(true);
    }

    private int getAdapterCount() {
        return adapter == null ? 0 : adapter.getSelectedCount();
    }

    @Override
    protected final void deleteSelected() {
        super.deleteSelected();
        // The paths come from AdapterCache for this category rather than from the adapter field.
        String[] paths = AdapterCache.getInstance().getSelectedPaths(detailType);
        this.backupEngine.deleteCloudFiles(paths, detailType);
    }

    @Override
    protected final void onDeleteFinished(int result) {
        super.onDeleteFinished(result);

        // The cache is cleared before loadData asks it for an adapter again.
        AdapterCache.getInstance().clearAll();

        // Result 0 is success: a toast is shown, edit mode is left, and the list is reloaded with
        // isRestore true, so an emptied category reaches onCategoryEmpty(true). Any other result
        // keeps the current list and shows the error.
        if (result == 0) {
            ToastUtils.showShortResource(this, R.string.del_cloud_toast_finish);

            refreshing = false;
            setDeleteState(1);
            loadData(refreshing, true);
        } else {
            setDeleteState(1);
            showDeleteError(result);
        }
    }

    @Override
    protected void onDestroy() {
        // Edit mode is switched off and the selection released only when an adapter was ever set.
        if (adapter != null) {
            refreshing = false;
            applyCheckState(refreshing);
            releaseAdapter();
        }
        if (imageCache != null) {
            imageCache.clearCache();
            imageCache = null;
            System.gc();
        }
        super.onDestroy();
    }

    // 切换编辑模式：刷新底部栏、摘要内容和列表的勾选状态
    private void applyCheckState(boolean showCheckBox) {
        // Runs in a fixed order: bottom bar, then summary, then the adapter's edit mode, then the
        // onEditModeChanged hook.
        if (showCheckBox) {
            setBottomLayoutVisible(true);
        } else {
            setBottomLayoutVisible(false);
        }
        updateSummary(showCheckBox);
        if ((adapter != null)) {
            adapter.setEditMode(showCheckBox);
        }

        onEditModeChanged(showCheckBox);
    }

    /**
     * Clears the selection and the selected sizes on the adapter taken from AdapterCache, instead
     * of leaving them on it.
     */
    private void releaseAdapter() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.resetSelectedSizes();
        }
    }
}
