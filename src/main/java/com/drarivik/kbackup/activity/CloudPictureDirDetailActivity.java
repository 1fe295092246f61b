package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.DatedPictureGroup;
import com.drarivik.kbackup.adapter.OnPictureCheckedListener;
import com.drarivik.kbackup.adapter.PictureListAdapter;
import com.drarivik.kbackup.adapter.PictureSelectionListener;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.TitleLogoResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The pictures of one folder as they are in the cloud, grouped by day and loaded in pages of 100
 * as the list is scrolled to its end. A tap on a picture opens it in CloudPicturePreviewActivity.
 * The title's trash button enters the edit mode: the pictures get check boxes, the title a select
 * all box with the count, and the bottom bar cancel and delete. Delete asks first (dialog 1015);
 * CloudPictureDirDetailHandler then runs the delete and hands back its result.
 *
 * Extras: "extra_package_name" (the folder), "extra_picture_dir_name" (the title),
 * "extra_picture_total_count" / "extra_picture_total_size" (asked of the engine when missing) and
 * "extra_need_start_back_activity" (open the main screen on leaving when nothing is behind this
 * one). The result (RESULT_OK) tells the caller whether pictures were deleted
 * ("extra_is_delete_picture") or a delete failed ("extra_picture_is_delete_exception").
 */
public class CloudPictureDirDetailActivity extends BaseDetailTitleActivity
        implements OnPictureCheckedListener {

    private static final int PAGE_SIZE = 100;
    /** Data type of pictures, for the title logo. */
    private static final int PICTURE_TYPE = 12;
    private static final int REQUEST_PREVIEW = 201;

    BackupEngineClient engine;
    LoadingDialog loading;
    PictureListAdapter pictureAdapter;
    /** Every picture loaded so far, in list order. */
    ArrayList<Picture> allPictures = new ArrayList<Picture>();
    /** Pictures the engine reported deleted (message 12009) during the last delete. */
    int deleteCount = 0;

    private CloudPictureDirDetailHandler handler;
    private BackupPromptDialogFragment dialogFragment;
    private ExpandableListView listView;
    private View bottomLayout;
    private Button deleteButton;

    private String packageName = "";
    private long totalCount;
    private long totalSize;
    private boolean needStartBackActivity;

    private int offset = 0;
    private boolean endReached = false;
    private final ArrayList<DatedPictureGroup> groups = new ArrayList<DatedPictureGroup>();
    private boolean editMode = false;
    private long selectedCount = 0;

    private boolean deleted = false;
    private boolean deleteException = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_picture_dir_detail);
        engine = BackupEngineClient.getInstance();
        loading = new LoadingDialog(this);
        dialogFragment = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
        handler = new CloudPictureDirDetailHandler(this, (byte) 0);

        Intent intent = getIntent();
        String pkg = intent.getStringExtra("extra_package_name");
        packageName = pkg == null ? "" : pkg;
        totalCount = intent.getLongExtra("extra_picture_total_count", 0);
        totalSize = intent.getLongExtra("extra_picture_total_size", 0);
        needStartBackActivity = intent.getBooleanExtra("extra_need_start_back_activity", false);
        if (totalCount <= 0) {
            queryTotals();
        }

        String name = intent.getStringExtra("extra_picture_dir_name");
        ((TextView) findViewById(R.id.custom_title_label)).setText(name == null ? "" : name);
        setLogoResource(TitleLogoResolver.getTitleLogoResId(PICTURE_TYPE));

        listView = (ExpandableListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.empty));
        // Groups stay expanded; a tap on a day header does nothing.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listView.setOnScrollListener(new CloudPictureDirScrollListener(this, (byte) 0));

        bottomLayout = findViewById(R.id.cloud_detail_bottom_layout);
        bottomLayout.findViewById(R.id.cloud_detail_btn_cancel).setOnClickListener(this);
        deleteButton = (Button) bottomLayout.findViewById(R.id.cloud_detail_btn_delete);
        deleteButton.setOnClickListener(this);
        bottomLayout.findViewById(R.id.cloud_detail_btn_restore).setVisibility(View.GONE);

        refreshPictureList();
        updateTitle();
        updateBottomBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine reports the delete result (18002) to the handler of the screen in front.
        engine.attachHandler(handler);
    }

    @Override
    protected void onDestroy() {
        loading.dismiss();
        super.onDestroy();
    }

    /**
     * Asks the engine for the folder's cloud count and size.
     */
    private void queryTotals() {
        long[] stats = engine.getPackageCounts(packageName);
        if (stats != null && stats.length >= 2) {
            totalCount = stats[0];
            totalSize = stats[1];
        }
    }

    /**
     * Drops what is loaded and loads the first page again, with a new selection.
     */
    final void refreshPictureList() {
        allPictures.clear();
        groups.clear();
        offset = 0;
        endReached = false;
        selectedCount = 0;
        queryTotals();
        pictureAdapter = new PictureListAdapter(groups, editMode, false, 0, 0, totalCount, totalSize,
                new PictureSelectionListener() {
                    @Override
                    public void onCountsChanged(long count, long size) {
                        selectedCount = count;
                        updateTitle();
                        updateBottomBar();
                    }

                    @Override
                    public boolean canSelectMore(long size) {
                        // Deleting has no size limit: no selection is undone.
                        return false;
                    }
                });
        pictureAdapter.setListener(this);
        listView.setAdapter(pictureAdapter);
        loadNextPage();
        if (allPictures.isEmpty() && deleted) {
            // The last pictures of the folder were deleted here.
            finishWithResult();
        }
    }

    /**
     * Loads the next page and adds it to the day groups. A short page ends the list.
     */
    final void loadNextPage() {
        if (endReached) {
            return;
        }
        List<Picture> list = engine.getPictures(false, packageName, offset, PAGE_SIZE);
        offset += list.size();
        endReached = list.size() != PAGE_SIZE;
        if (list.isEmpty()) {
            return;
        }
        allPictures.addAll(list);

        List<Long> dayKeys = new ArrayList<Long>();
        Map<Long, List<Picture>> byDay = new HashMap<Long, List<Picture>>();
        for (Picture p : list) {
            long key = p.getModifiedTime() / 86400000L * 86400000L;
            List<Picture> day = byDay.get(key);
            if (day == null) {
                day = new ArrayList<Picture>();
                byDay.put(key, day);
                dayKeys.add(key);
            }
            day.add(p);
        }
        // A day split over two pages stays one group.
        if (!groups.isEmpty()) {
            DatedPictureGroup last = groups.get(groups.size() - 1);
            List<Picture> rest = byDay.remove(last.date);
            if (rest != null) {
                last.addPictures(rest);
                dayKeys.remove(Long.valueOf(last.date));
            }
        }
        for (Long key : dayKeys) {
            List<Picture> day = byDay.get(key);
            if (!CollectionUtils.isCollectionEmpty(day)) {
                groups.add(new DatedPictureGroup(key, day));
            }
        }
        pictureAdapter.notifyDataSetChanged();
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Edit mode: the select all box with "selected/total"; normal mode: the trash button, if there
     * is anything to delete.
     */
    final void updateTitle() {
        if (editMode) {
            hideDeleteButton();
            updateCheckBox(selectedCount, (int) totalCount);
        } else {
            hideTitleRightLayout();
            if (totalCount > 0 || !allPictures.isEmpty()) {
                showDeleteButton();
            } else {
                hideDeleteButton();
            }
        }
    }

    /**
     * The bottom bar shows in the edit mode; delete carries the selected count and needs one.
     */
    final void updateBottomBar() {
        bottomLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        String text = getString(R.string.btn_manage_delete);
        deleteButton.setText(selectedCount > 0 ? text + "(" + selectedCount + ")" : text);
        deleteButton.setEnabled(selectedCount > 0);
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        if (!edit && pictureAdapter != null) {
            pictureAdapter.selectAll(false);
        }
        selectedCount = edit && pictureAdapter != null ? pictureAdapter.getSelectedCount() : 0;
        if (pictureAdapter != null) {
            pictureAdapter.setMultiSelect(edit);
        }
    }

    /**
     * Leaves the edit mode with nothing selected.
     */
    final void restoreNormalMode() {
        setEditMode(false);
        updateTitle();
        updateBottomBar();
    }

    /**
     * A confirmed delete starts: the engine's per-picture reports are counted afresh.
     */
    final void onDeleteStarted() {
        deleteCount = 0;
    }

    /**
     * The delete succeeded: the caller is told, and the list leaves the edit mode (the handler then
     * reloads it).
     */
    final void onDeleteSucceeded() {
        deleted = true;
        editMode = false;
    }

    /**
     * The delete failed with the engine's error code; the caller is told when this screen closes.
     */
    final void showDeleteError(int errorCode) {
        deleteException = true;
        Bundle args = new Bundle();
        args.putInt("errCode", errorCode);
        dialogFragment.showWithArgs(1017, args);
    }

    static long[] toIdArray(Collection<Picture> pictures) {
        if (pictures == null || pictures.isEmpty()) {
            return new long[0];
        }
        long[] ids = new long[pictures.size()];
        int index = 0;
        Iterator<Picture> iterator = pictures.iterator();
        while (iterator.hasNext()) {
            ids[index++] = iterator.next().getFileId();
        }
        return ids;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cloud_detail_btn_cancel:
                restoreNormalMode();
                break;
            case R.id.cloud_detail_btn_delete:
                if (selectedCount > 0) {
                    dialogFragment.showById(1015);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTitleClick() {
        finishWithResult();
    }

    @Override
    protected void onDeleteClick() {
        setEditMode(true);
        updateTitle();
        updateBottomBar();
    }

    @Override
    protected void onCheckBoxClick() {
        if (pictureAdapter != null) {
            pictureAdapter.selectAll(isCheckBoxChecked());
        }
    }

    @Override
    public void onDialogConfirm(int dialogId, Bundle bundle) {
        super.onDialogConfirm(dialogId, bundle);
        if (dialogId == 1015) {
            handler.sendEmptyMessage(12007);
        }
    }

    /**
     * A tap on a picture outside the edit mode opens the preview on it.
     */
    @Override
    public final void onPictureChecked(int position, Picture picture) {
        if (editMode) {
            return;
        }
        Intent intent = new Intent(this, CloudPicturePreviewActivity.class);
        intent.putExtra("extra_picture_pistion", position);
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_picture_total_size", (int) Math.max(totalCount, allPictures.size()));
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("extra_picture_is_delete_exception", false)) {
                deleteException = true;
            }
            if (data.getBooleanExtra("extra_is_delete_picture", false)) {
                deleted = true;
                refreshPictureList();
                updateTitle();
                updateBottomBar();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                restoreNormalMode();
            } else {
                finishWithResult();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("extra_is_delete_picture", deleted);
        data.putExtra("extra_picture_is_delete_exception", deleteException);
        setResult(RESULT_OK, data);
        if (needStartBackActivity && isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
