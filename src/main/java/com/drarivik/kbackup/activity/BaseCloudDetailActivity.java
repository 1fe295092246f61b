package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.TitleLogoResolver;

/**
 * Base of the screens that list what a category holds in the cloud. The title bar (from
 * BaseDetailTitleActivity) goes back with its label, enters the edit mode with its trash button
 * and selects all with its check box. In edit mode the bottom bar offers cancel and delete (and
 * restore, on a restore list). Delete asks for confirmation (dialog 1015), shows the deleting box,
 * lets the subclass start the delete (deleteSelected) and hands the engine's result (message 18002)
 * to onDeleteFinished.
 *
 * The intent carries the category in "detail_type" and, as ActivityUtils starts these screens,
 * "list_type" false for a restore list; "extra_package_name" names the folder shown, if any.
 */
public class BaseCloudDetailActivity extends BaseDetailTitleActivity {

    protected BackupEngineClient backupEngine;
    protected int detailType = 1;
    protected boolean restoreMode = false;
    protected String currentDir = "";

    LoadingDialog loadingIndicator;
    BackupPromptDialogFragment dialogFragment;
    BaseCloudDetailHandler handler;
    /** Deletes confirmed so far on this screen. */
    int pageIndex = 0;

    private View bottomLayout;
    private Button deleteButton;
    private Button restoreButton;
    /** Something was deleted, so the caller's lists are out of date. */
    private boolean dataChanged = false;

    /**
     * Reloads the shown list through the reset hook.
     */
    static void reloadDetail(BaseCloudDetailActivity activity) {
        activity.resetSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupEngine = BackupEngineClient.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            detailType = intent.getIntExtra("detail_type", 1);
            restoreMode = !intent.getBooleanExtra("list_type", true);
            String dir = intent.getStringExtra("extra_package_name");
            currentDir = dir == null ? "" : dir;
        }
        setTitleText(R.string.activity_title_manage_cloud);
        setLogoResource(TitleLogoResolver.getTitleLogoResId(detailType));
        loadingIndicator = new LoadingDialog(this);
        dialogFragment = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
        handler = new BaseCloudDetailHandler(this, (byte) 0);
    }

    /**
     * The subclass layout fills the screen below the title; the edit bar is laid over its bottom.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        bottomLayout = getLayoutInflater().inflate(R.layout.activity_cloud_detail_bottom, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout) findViewById(R.id.base_layout)).addView(bottomLayout, params);
        bottomLayout.findViewById(R.id.cloud_detail_btn_cancel).setOnClickListener(this);
        deleteButton = (Button) bottomLayout.findViewById(R.id.cloud_detail_btn_delete);
        deleteButton.setOnClickListener(this);
        restoreButton = (Button) bottomLayout.findViewById(R.id.cloud_detail_btn_restore);
        restoreButton.setOnClickListener(this);
        restoreButton.setVisibility(restoreMode ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(restoreMode ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine reports delete results to the handler of the screen in front.
        backupEngine.attachHandler(handler);
    }

    @Override
    protected void onDestroy() {
        loadingIndicator.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cloud_detail_btn_cancel:
                cancelSelection();
                break;
            case R.id.cloud_detail_btn_delete:
                dialogFragment.showById(1015);
                break;
            case R.id.cloud_detail_btn_restore:
                onRestoreConfirm();
                break;
            default:
                break;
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
     * Back leaves the edit mode first, and the screen only from the normal mode.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
                cancelSelection();
            } else {
                finishPage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A detail screen opened from here that deleted something (flag 1) refreshes this one too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null
                && data.getIntExtra("cloud_detail_activity_result_code", -1) == 1) {
            dataChanged = true;
            resetSelection();
        }
    }

    /**
     * Starts a confirmed delete: the subclass issues it.
     */
    final void beginDelete() {
        deleteSelected();
    }

    /**
     * The engine's delete result: 0 is success, anything else an error code.
     */
    final void onDeleteError(int result) {
        if (result == 0) {
            dataChanged = true;
        }
        onDeleteFinished(result);
    }

    final void finishDelete() {
        finishPage();
    }

    /**
     * Leaves the screen. The caller reloads its lists when something was deleted here
     * ("cloud_detail_activity_result_code" 1).
     */
    protected final void finishPage() {
        finishWithFlag(dataChanged ? 1 : -1);
    }

    /**
     * The category has nothing left in the cloud: the screen closes, and the caller shows that the
     * category is empty (flag 0), or reloads when the last items were just deleted (flag 1).
     */
    protected final void onCategoryEmpty(boolean afterDelete) {
        finishWithFlag(afterDelete ? 1 : 0);
    }

    /**
     * Nothing to list although the category counts items: the screen closes and the caller shows
     * that the category is empty.
     */
    protected final void onListEmpty() {
        finishWithFlag(dataChanged ? 1 : 0);
    }

    private void finishWithFlag(int flag) {
        Intent data = new Intent();
        data.putExtra("cloud_detail_activity_result_code", flag);
        data.putExtra("detail_type", detailType);
        setResult(RESULT_OK, data);
        finish();
    }

    protected final void setBottomLayoutVisible(boolean visible) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The trash button shows in the normal mode only.
     */
    protected final void onEditModeChanged(boolean editMode) {
        if (editMode) {
            hideDeleteButton();
        } else {
            showDeleteButton();
        }
    }

    /**
     * Puts the number of selected items on the delete button.
     */
    protected final void updateSelectedCount(int count) {
        if (deleteButton != null) {
            String text = getString(R.string.btn_manage_delete);
            deleteButton.setText(count > 0 ? text + "(" + count + ")" : text);
        }
    }

    protected final void updateDeleteButton(int count) {
        if (deleteButton != null) {
            deleteButton.setEnabled(count > 0);
        }
    }

    protected final void updateRestoreButton(int count) {
        if (restoreButton != null) {
            restoreButton.setEnabled(count > 0);
        }
    }

    /**
     * 1: the delete is over and its box closes; 0: nothing is left to list, so the edit bar goes
     * too.
     */
    protected final void setDeleteState(int state) {
        loadingIndicator.dismiss();
        if (state == 0) {
            setBottomLayoutVisible(false);
        }
    }

    protected final void showDeleteError(int errorCode) {
        Bundle args = new Bundle();
        args.putInt("errCode", errorCode);
        dialogFragment.showWithArgs(1017, args);
    }

    /**
     * Slides the list down by the space info's height when the info shows (edit mode), back up
     * when it hides.
     */
    protected final Animation createTranslateAnimation(View listView, View spaceInfo, boolean show) {
        float height = spaceInfo.getHeight();
        TranslateAnimation animation = show ? new TranslateAnimation(0, 0, -height, 0)
                : new TranslateAnimation(0, 0, height, 0);
        animation.setDuration(300L);
        return animation;
    }

    /**
     * Fades the space info in (show) or out; it is left visible or gone at the end.
     */
    protected final Animation createAlphaAnimation(final View spaceInfo, final boolean show) {
        AlphaAnimation animation = show ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                spaceInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                spaceInfo.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        return animation;
    }

    /**
     * Leaves the edit mode after a cancel, with animation.
     */
    protected void cancelSelection() {
    }

    /**
     * Leaves the edit mode and clears the selection without animation, as after a reload.
     */
    protected void resetSelection() {
    }

    /**
     * Issues the confirmed delete of the selected items.
     */
    protected void deleteSelected() {
    }

    /**
     * The result of a delete: 0 is success, anything else an error code.
     */
    protected void onDeleteFinished(int result) {
    }

    /**
     * The restore button of a restore list.
     */
    protected void onRestoreConfirm() {
    }
}
