/*
 * Lists the user's cloud photo folders with their sizes and lets them select and delete whole
 * folders. onCreate reads the picture count and either shows the empty state or calls
 * loadPictures. loadPictures builds one entry per package that has a nonzero count, puts the
 * camera folder first and the rest newest-first, then creates the adapter or refreshes the
 * existing one. Tapping a row opens CloudPictureDirDetailActivity in normal mode, or toggles the
 * row's selection in edit mode. onDeleteClick enters edit mode, deleteSelected sends the selected
 * paths to the engine, and onDeleteFinished reloads the list or shows the error. pictureCount must
 * be re-read before each reload, because a value of 0 sends loadPictures to the empty view.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.BmKInfoc.TrimAccessInfoc;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.PictureDirAdapter;
import com.drarivik.kbackup.adapter.PictureDirInfo;
import com.drarivik.kbackup.adapter.SelectionListener;
import com.drarivik.kbackup.adapter.SlimTipListener;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.PictureDirs;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.widget.CloudSpaceInfoLayout;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 云空间管理-照片Activity
 */
public class PictureCloudDetailActivity extends BaseCloudDetailActivity implements View.OnClickListener, SlimTipListener {
    private CloudSpaceInfoLayout spaceInfoLayout;
    private ListView pictureListView;
    private PictureDirAdapter pictureAdapter;
    /**
     * When true, row taps toggle selection instead of opening the folder; onDeleteClick sets it,
     * and resetSelection, cancelSelection and a successful delete clear it.
     */
    boolean editMode = false;
    /**
     * Count of type 12 from backupEngine, re-read after each deletion; exactly 0 makes
     * loadPictures take the empty-category path, and it is the denominator passed to
     * updateCheckBox.
     */
    int pictureCount;
    /**
     * Comes from the launching intent; only together with a non-positive count does it make
     * onCreate skip loading and call onListEmpty.
     */
    private boolean launchedFromEntry;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_cloud_detail);
        PictureDirAdapter.setSlimEnabled(true);
        long imageCount;
        // The compressed camera count is queried only when flushLogs returns true; otherwise it
        // counts as 0 and no trim-access report is sent.
        if (BackupEngineClient.getInstance().flushLogs()) {
            CompressInfo compressInfo = new CompressInfo(0L, 0L, 0L);
            BackupEngineClient.getInstance().queryCompressInfo("camera", compressInfo);
            imageCount = compressInfo.getCount();
        } else {
            imageCount = 0L;
        }
        if (imageCount > 0) {
            TrimAccessInfoc.getInstance().setAccessType(3);
            TrimAccessInfoc.getInstance().setAccessBehavior(1);
            TrimAccessInfoc.getInstance().report();
        }
        launchedFromEntry = ActivityUtils.isPictureCloudShortcut(getIntent());
        pictureCount = backupEngine.getCountByType(12);
        pictureListView = (ListView) findViewById(R.id.picture_list_detail);
        pictureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PictureDirInfo info = (PictureDirInfo) adapterView.getItemAtPosition(position);
                if (editMode) {
                    ((PictureDirAdapter)adapterView.getAdapter()).toggleSelection(info);
                } else {
                    openPictureDetail(info);
                }
            }
        });
        spaceInfoLayout = (CloudSpaceInfoLayout) findViewById(R.id.cloud_space_info);
        // Without the shortcut flag, loadPictures still runs on an empty count and handles it
        // through onCategoryEmpty.
        if (pictureCount <= 0 && launchedFromEntry) {
            onListEmpty();
        } else {
            loadPictures(editMode, false);
        }
    }
    
    /**
     * The editMode parameter goes to setEditMode, while a newly built adapter takes the field
     * this.editMode; needAllHide is only forwarded to onCategoryEmpty.
     */
    private void loadPictures(boolean editMode, boolean needAllHide) {
        if (pictureCount == 0) {
            onCategoryEmpty(needAllHide);
        } else {
            pictureListView.setVisibility(View.VISIBLE);
            List<PictureDirInfo> result = new ArrayList<PictureDirInfo>();
            PictureDirInfo item;
            for (String packageName : backupEngine.getPackageNames()) {
                BackupEngineClient service = BackupEngineClient.getInstance();
                long counts[] = service.getPackageCounts(packageName);
                // Packages whose counts are null, empty or zero in slot 0 get no row; slot 0 is
                // used as the row's count and slot 1 as its size.
                if (counts != null && counts.length != 0 && counts[0] != 0) {
                    item = new PictureDirInfo();
                    item.path = packageName;
                    item.name = PictureDirs.getRuleDisplayName(packageName);
                    item.icon = PictureDirs.getRuleIcon(packageName);
                    item.count = counts[0];
                    item.size = counts[1];
                    // These pictures are what orderPictureItems compares, using the modified time
                    // of the first one.
                    item.pictures = service.getPictures(false, packageName, 0, 11);
                } else {
                    item = null;
                }
                if (item != null) {
                    result.add(item);
                }
            }
            List<PictureDirInfo> dirs = orderPictureItems(result);
            if (dirs != null && !dirs.isEmpty()) {
                // The first load creates and attaches the adapter. Later loads, after a deletion,
                // reuse it: the selection is restored against the new dirs before the items are
                // replaced, and then the totals are recomputed.
                if (pictureAdapter == null) {
                    pictureAdapter = new PictureDirAdapter(dirs, this.editMode, new SelectionListener() {
                        @Override
                        public final void onSelectionChanged(long selectedCount, long selectedSize) {
                            // The count label and delete button use the adapter's own selected
                            // count, while the checkbox uses the callback's selectedCount against
                            // pictureCount.
                            final int selectCount = getSelectedCount();
                            updateSelectedCount(selectCount);
                            updateDeleteButton(selectCount);
                            updateSpaceInfo(selectedSize);
                            updateCheckBox(selectedCount, pictureCount);
                        }
                    }, this);
                    pictureListView.setAdapter(pictureAdapter);
                } else {
                    pictureAdapter.restoreSelection(dirs);
                    pictureAdapter.replaceItems(dirs);
                    pictureAdapter.recomputeSelectionTotals();
                }
            } else {
                // When no folder survives the filter, the delete state is reset to 0 and the page
                // is finished; the code below still runs.
                setDeleteState(0);
                finishPage();
            }
            setEditMode(editMode, false);
            updateSelectedSize(this.editMode, 0L);
            if (pictureAdapter != null) {
                updateSpaceInfo(pictureAdapter.getSelectedSize());
            }
        }
    }

    @Override
    public final void onSlimTipClick() {
        // Row 0 is the camera folder whenever one exists, because orderPictureItems puts it first.
        PictureDirInfo info = (PictureDirInfo)pictureListView.getItemAtPosition(0);
        if (info != null) {
            openPictureDetail(info);
        }
    }
    
    private void openPictureDetail(PictureDirInfo info) {
        // True only when info and its path are non-null and the path equals "camera", ignoring
        // case.
        final boolean isCameraType = info != null ? info.path != null ? info.path
                .equalsIgnoreCase("camera") : false : false;
        // Opening the camera folder while the adapter reports a slim saving sends access behavior
        // 2, turns slim off globally and makes the adapter recompute its slim size.
        if (isCameraType && pictureAdapter.hasSlimSaving()) {
            TrimAccessInfoc.getInstance().setAccessType(3);
            TrimAccessInfoc.getInstance().setAccessBehavior(2);
            TrimAccessInfoc.getInstance().report();
            PictureDirAdapter.setSlimEnabled(false);
            pictureAdapter.updateSlimSize();
        }
        Intent intent = new Intent(this, CloudPictureDirDetailActivity.class);
        intent.putExtra("extra_package_name", info.path);
        intent.putExtra("extra_picture_dir_name", info.name);
        intent.putExtra("extra_picture_total_count", info.count);
        intent.putExtra("extra_picture_total_size", info.size);
        // Request code 202 is the one onActivityResult handles.
        startActivityForResult(intent, 202);
    }

    private void updateSpaceInfo(final long selectedSize) {
        if (spaceInfoLayout != null) {
            spaceInfoLayout.update(false, selectedSize);
        }
    }
    
    /**
     * Scans from the end for the last item whose path is exactly "camera" (case-sensitive),
     * removes it from the input list and places it first. The remaining input list is sorted in
     * place and appended. Example: [a(t=5), camera, b(t=9), c(no pictures)] gives [camera, b, a,
     * c].
     */
    private List<PictureDirInfo> orderPictureItems(List<PictureDirInfo> items) {
        List<PictureDirInfo> result = new ArrayList<PictureDirInfo>();
        PictureDirInfo cameraItem = null;
        final int count = items.size();
        for (int i = count - 1; i >= 0; i--) {
            cameraItem = items.get(i);
            if (TextUtils.equals(cameraItem.path, "camera")) {
                items.remove(i);
                break;
            } else {
                cameraItem = null;
            }
        }
        if (cameraItem != null) {
            result.add(cameraItem);
        }
        Comparator<PictureDirInfo> comparator = new Comparator<PictureDirInfo>() {
            // Folders with no pictures sort last. Otherwise the folder whose first picture has the
            // larger getModifiedTime2 comes first, and equal times compare as 0.
            public final int compare(PictureDirInfo lhs, PictureDirInfo rhs) {
                List<Picture> lp = lhs.pictures;
                List<Picture> rp = rhs.pictures;
                if (lp.isEmpty() && rp.isEmpty()) {
                    return 0;
                } else if (lp.isEmpty()) {
                    return 1;
                } else if (rp.isEmpty()) {
                    return -1;
                } else {
                    long lhsTime = lp.get(0).getModifiedTime2();
                    long rhsTime = rp.get(0).getModifiedTime2();
                    if (lhsTime > rhsTime) {
                        return -1;
                    } else if (lhsTime == rhsTime) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
        };
        Collections.sort(items, comparator);
        result.addAll(items);
        return result;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data matters. A delete exception sets state 1 and finishes the page.
        // A deletion re-reads the count and reloads with needAllHide true. Any other result leaves
        // the list as is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 202: {
                if (data != null) {
                    boolean isDeleted = data.getBooleanExtra("extra_is_delete_picture", false);
                    boolean isDeleteException = data.getBooleanExtra("extra_picture_is_delete_exception", false);
                    if (isDeleteException) {
                        setDeleteState(1);
                        finishPage();
                    } else if (isDeleted) {
                        pictureCount = backupEngine.getCountByType(12);
                        setDeleteState(1);
                        loadPictures(editMode, true);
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
    protected final void resetSelection() {
        super.resetSelection();
        if (pictureAdapter != null) {
            pictureAdapter.selectAll(false);
        }
        editMode = false;
        setEditMode(editMode, false);
    }
    
    @Override
    protected void onResume() {
        // statsReported is inherited and makes tab show 42 report once per instance.
        if (!statsReported) {
            statsReported = true;
            TabShowStats.reportTabShow(42);
        }
        // Refreshes the selection label each time the screen resumes.
        updateSelectedCount(getSelectedCount());
        super.onResume();
    }

    @Override
    protected final void cancelSelection() {
        super.cancelSelection();
        // Unlike resetSelection, this leaves edit mode with the animation.
        pictureAdapter.selectAll(false);
        editMode = false;
        setEditMode(editMode, true);
    }
    
    @Override
    protected final void onTitleClick() {
        super.onTitleClick();
        finishPage();
    }
    
    @Override
    protected final void onCheckBoxClick() {
        super.onCheckBoxClick();
        final boolean isSelectAll = isCheckBoxChecked();
        if (pictureAdapter != null) {
            pictureAdapter.selectAll(isSelectAll);
        }
    }

    @Override
    protected final void onDeleteClick() {
        super.onDeleteClick();
        // Enters edit mode with the list and space-info animations.
        editMode = true;
        setEditMode(editMode, true);
    }
    
    /**
     * The second argument is passed to updateCheckBox as the checked amount out of pictureCount;
     * outside edit mode, the title's right-hand layout is hidden instead.
     */
    private void updateSelectedSize(final boolean editMode, final long selectedSize) {
        if (editMode) {
            updateCheckBox(selectedSize, pictureCount);
        } else {
            hideTitleRightLayout();
        }
    }

    final int getSelectedCount() {
        // The adapter's long count is narrowed to int, and the result is 0 before the adapter
        // exists.
        return pictureAdapter != null ? (int) pictureAdapter.getSelectedCount() : 0;
    }

    @Override
    protected final void deleteSelected() {
        // The outcome comes back through onDeleteFinished.
        String[] selectedPaths = pictureAdapter.getSelectedPaths();
        backupEngine.deleteCloudDirs(selectedPaths);
    }
    
    @Override
    protected final void onDeleteFinished(final int result) {
        // The count is re-read and unavailable paths are dropped whatever the result; only 0 is
        // treated as success.
        pictureCount = backupEngine.getCountByType(12);
        pictureAdapter.removeUnavailablePaths();
        if (result == 0) {
            ToastUtils.showShortResource(PictureCloudDetailActivity.this, R.string.del_cloud_toast_finish);
            // 删除云端照片后，退出编辑模式
            editMode = false;
            setDeleteState(1);
            loadPictures(editMode, true);
        } else {
            setDeleteState(1);
            showDeleteError(result);
        }
    }
    
    @Override
    protected void onDestroy() {
        if (pictureAdapter != null) {
            pictureAdapter.clearImageCache();
            // Asks for a collection right after the adapter's image cache is released.
            System.gc();
        }
        super.onDestroy();
    }
    
    /**
     * The delete button shows only outside edit mode, and the bottom layout only inside it.
     * Without animation, the space info is shown in edit mode and set to GONE otherwise.
     */
    private void setEditMode(final boolean edit, final boolean needAnim) {
        if (edit) {
            hideDeleteButton();
        } else {
            showDeleteButton();
        }
        // Passes the adapter's selected count, or 0 before the adapter exists.
        updateSelectedSize(edit,  pictureAdapter == null ? 0L : pictureAdapter.getSelectedCount());
        if (pictureAdapter != null) {
            pictureAdapter.setDetailMode(edit);
            if (needAnim) {
                final Animation listAnim = createTranslateAnimation(pictureListView, spaceInfoLayout, edit);
                final Animation spaceAnim = createAlphaAnimation(spaceInfoLayout, edit);
                pictureListView.startAnimation(listAnim);
                spaceInfoLayout.startAnimation(spaceAnim);
            } else {
                final int visibility = edit ? View.VISIBLE : View.GONE;
                spaceInfoLayout.setVisibility(visibility);
            }
        }
        setBottomLayoutVisible(edit);
    }
}
