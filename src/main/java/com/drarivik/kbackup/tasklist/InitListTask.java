/*
 * Loads the task list off the UI thread and hands it to the fragment. The background step waits
 * for the backup engine to become ready and reads its task details. It then sets the fragment's
 * mode and finished flags and builds two groups, in-progress and up to eight waiting items, while
 * filling fragment.items and retryLimit. onPostExecute then pushes the groups to the adapter,
 * updates the counts and listener, shows the empty view when nothing is pending, and may schedule
 * a RefreshRunnable. Fragment fields written in the background are read on the UI thread in
 * onPostExecute. Clearing loadTask at the end is what lets RefreshRunnable start the next load.
 */
package com.drarivik.kbackup.tasklist;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.TaskListStateReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.define.BackupTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class InitListTask extends AsyncTask {
    /**
     * Comes from params[0]. When true, onPostExecute also reports the mode to the listener and
     * calls maybeShowMore once everything is finished.
     */
    private boolean initData;
    final TaskListFragment2 fragment;

    InitListTask(TaskListFragment2 listFragment) {
        this.fragment = listFragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] must be a Boolean; a null value would throw when unboxed in loadTaskData.
        return loadTaskData((Boolean) params[0]);
    }
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        // Groups must reach the adapter before they are expanded and the footer reads them.
        fragment.adapter.setGroups(fragment.groups);
        fragment.expandAllGroups();
        fragment.refreshFooter();
        // Setting running lets a posted RefreshRunnable start the next load.
        fragment.running = true;
        fragment.pendingCount = fragment.getPendingCount();
        if (fragment.listener != null) {
            fragment.listener.onCountChanged(fragment.pendingCount);
            if (initData) {
                fragment.listener.onModeChanged(fragment.isBackupMode, fragment.backupFinished);
                if (fragment.allFinished()) {
                    fragment.maybeShowMore();
                }
            }
        }
        if (fragment.pendingCount == 0) {
            fragment.listView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
        // A refresh is scheduled 3 seconds later only while waiting or in-progress items remain
        // (retryLimit) and the backup is not marked finished. This repeats once per load.
        if (fragment.retryLimit > 0 && !fragment.backupFinished) {
            fragment.messageHandler.postDelayed(new RefreshRunnable(fragment), 3000);
        }
        // RefreshRunnable will not reload while loadTask is non-null, so clearing it marks this
        // load as done.
        fragment.loadTask = null;
        KLog.debug(KLogFeature.toulan, (new StringBuilder("total:")).append(fragment.pendingCount).append("; ").append("normal:").append(fragment.retryLimit).toString());
    }

    private Void loadTaskData(Boolean... params) {
        initData = params[0].booleanValue();
        KLog.debug(KLogFeature.toulan, (new StringBuilder("[InitListDataTask] begin : init ")).append(initData).toString());
        // Wait until the backup engine is ready
        while (!fragment.backupEngine.isReady()){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        List<TaskDetail> taskDetails = fragment.backupEngine.getTaskData();
        // An empty list leaves isBackupMode and backupFinished as they were from the previous
        // load.
        if (taskDetails.size() > 0) {
            boolean first = true;
            for (TaskDetail task : taskDetails) {
                // Only the first task sets the mode. Category 2 clears isBackupMode, which later
                // picks the restoring title for group 0.
                if (first) {
                    if (task.getCategory() == 2) {
                        fragment.isBackupMode = false;
                    } else {
                        fragment.isBackupMode = true;
                    }

                    first = false;
                }
                // Tasks whose success status is TYPE_SIX set finished and the scan goes on. The
                // first task that is not TYPE_SIX decides the flag and stops the loop. For
                // example, statuses [SIX, SIX, other] give false unless that third task is
                // TYPE_ONE with fail status FOUR, EIGHT or THREE.
                if (task.getSuccessCount() == TaskDetail.TYPE_SIX) {
                    fragment.backupFinished = true;
                } else {
                    if (task.getSuccessCount() == TaskDetail.TYPE_ONE
                            && (task.getFailCount() == TaskDetail.TYPE_FOUR
                            || task.getFailCount() == TaskDetail.TYPE_EIGHT
                            || task.getFailCount() == TaskDetail.TYPE_THREE)) {
                        fragment.backupFinished = true;
                    } else {
                        fragment.backupFinished = false;
                    }
                    break;
                }
            }
        }
        // Assigned on the background thread; the adapter sees it only in onPostExecute.
        fragment.groups = buildGroups(taskDetails);
        KLog.debug(KLogFeature.toulan, (new StringBuilder("[InitListDataTask] end")).toString());
        return null;
    }

    private ArrayList<ItemGroup> buildGroups(List<TaskDetail> tasks) {
        ArrayList<ItemGroup> groups = new ArrayList<>();
        ArrayList<MediaItem> finished = new ArrayList<>();
        ArrayList<MediaItem> views = new ArrayList<>();
        ArrayList<MediaItem> waitings;
        waitings = new ArrayList<>();
        // A new list replaces the fragment's items on every load.
        fragment.items = new ArrayList<MediaItem>();
        ArrayList<MediaItem> pictureItems = new ArrayList<>();
        List<MediaItem> musicItems = new ArrayList<>();
        List<MediaItem> videoItems = new ArrayList<>();
        for (TaskDetail task : tasks){
            // Tasks with success status TYPE_FIVE are skipped entirely: no row and no count.
            if(task.getSuccessCount() != TaskDetail.TYPE_FIVE){
                MediaItem item = fragment.createItem(task);

                // TYPE_SIX goes to finished. Fail status TYPE_TWO, or positive total bytes with
                // fail status THREE, FOUR or EIGHT, goes to the in-progress group. Everything else
                // goes to the pending items.
                if(task.getSuccessCount() == TaskDetail.TYPE_SIX){
                    finished.add(item);
                } else if (task.getFailCount() == TaskDetail.TYPE_TWO || (task.getTotalBytes() > 0 && (task.getFailCount() == TaskDetail.TYPE_THREE || task.getFailCount() == TaskDetail.TYPE_FOUR || task.getFailCount() == TaskDetail.TYPE_EIGHT))) {

                    views.add(item);

                    // dateModified carries the bytes done here, and TaskListAdapter reads it as
                    // the current size.
                    item.dateModified = task.getTotalBytes();
                    // Non-media rows get a percentage: 512 of 2048 bytes gives 25. With no
                    // positive byte count, the last value stored for the group is used. If size is
                    // 0 or the result is negative, the engine's setting value for the group is
                    // used instead.
                    if (!BackupTypes.isMediaType(item.groupId)) {
                        int progress = -1;
                        if (item.size > 0) {
                            if (item.dateModified <= 0 && TaskListFragment2.lastUpdateTimes.get(item.groupId) != null) {
                                item.dateModified = TaskListFragment2.lastUpdateTimes.get(item.groupId);
                                KLog.debug(KLogFeature.toulan, (new StringBuilder("[initGroupInfos] small item last currSize : ")).append(item.dateModified).toString());
                            }
                            progress = (int) ((item.dateModified / (float) item.size) * 100F);
                            KLog.debug(KLogFeature.toulan, (new StringBuilder("[initGroupInfos] small item progress 1: ")).append(progress).toString());
                        }
                        if (progress < 0) {
                            progress = fragment.backupEngine.getSettingValue(item.groupId);
                            KLog.debug(KLogFeature.toulan, (new StringBuilder("[initGroupInfos] small item progress 2: ")).append(progress).toString());
                        }
                        fragment.addProgress(item.groupId, progress);
                    }

                } else {
                    fragment.items.add(item);
                }
                // Picture, music and video items (12, 14, 15) are collected for batch detail
                // lookups. Other groups get their title and icon from the resource tables keyed by
                // groupId.
                if (item.groupId == 12) {
                    pictureItems.add(item);
                } else if (item.groupId == 14) {
                    musicItems.add(item);
                } else if (item.groupId == 15) {
                    videoItems.add(item);
                } else {
                    item.title = KBackupApplication.mContext.getString(BackupTypes.typeNameResources.get(item.groupId));
                    item.thumbnail = KBackupApplication.mContext.getResources().getDrawable(TaskListFragment2.categoryIcons.get(item.groupId));
                }

                KLog.debug(KLogFeature.alone, (new StringBuilder("[initGroupInfos] engineData task.getFinishStatus()=")).append(task.getSuccessCount()).append("; task.getRuningStatus()=").append(task.getFailCount()).toString());
            }
        }

        // Counted before finished items are appended, so it covers only pending and in-progress
        // items. For example, 3 pending, 1 in progress and 2 finished give 4.
        fragment.retryLimit = fragment.items.size() + views.size();

        // Finished items follow the pending ones, so they reach the waiting group only when fewer
        // than 8 pending items come before them.
        fragment.items.addAll(finished);

        // Only the first 8 waiting items are shown
        for(MediaItem item : fragment.items){
            if (waitings.size() >= 8) {
                break;
            }
            waitings.add(item);
        }

        TaskListStateReport.getInstance().reportTaskListState(tasks);
        // The ids are in the same order as pictureItems so that one engine call fetches them all.
        long ids[] = new long[pictureItems.size()];
        int index = 0;
        for(MediaItem item : pictureItems){
            ids[index] = item.itemId;
            index++;
        }
        Map<Long, Picture> picList = fragment.backupEngine.getPicturesByIds(ids);
        for(MediaItem item : pictureItems){
            Picture pic = picList.get(item.itemId);
            // A picture the engine does not return keeps the title and size set by createItem.
            if(pic == null){
                continue;
            }
            item.picture = pic;
            long modifiedTime = pic.getModifiedTime();
            String title;
            // The title uses "taken on" plus the date when a modified time exists. Otherwise it
            // uses name2, or the original path when name2 is empty.
            if (modifiedTime > 0) {
                title = KBackupApplication.mContext.getString(R.string.str_async_view_taken_on) + fragment.formatDate(modifiedTime);
            } else if(TextUtils.isEmpty(pic.getName2())){
                title = pic.getOriginalPath();
            } else {
                title = pic.getName2();
            }
            item.title = title;
            item.size = pic.getFileSize();
        }

        fragment.loadMusicItems(musicItems);
        fragment.loadVideoItems(videoItems);

        // The order matters: index 0 is the in-progress group titled by mode, and index 1 is the
        // waiting group. ActionTask clears both by these indexes.
        ItemGroup itemGroup = new ItemGroup();
        if(fragment.isBackupMode){
            itemGroup.name = KBackupApplication.mContext.getString(R.string.str_async_view_backuping);
        } else {
            itemGroup.name = KBackupApplication.mContext.getString(R.string.str_async_view_restoreing);
        }
        itemGroup.items.addAll(views);
        groups.add(itemGroup);
        itemGroup = new ItemGroup();
        itemGroup.name = KBackupApplication.mContext.getString(R.string.str_async_view_waiting);
        itemGroup.items.addAll(waitings);
        groups.add(itemGroup);

        KLog.debug(KLogFeature.toulan, (new StringBuilder("[TaskListFragment.initGroupInfos] group[0]: size=")).append(groups.get(0).items.size()).append("; group[1]: view_size=").append(groups.get(1).items.size()).append(", ").append("waiting_size=").append(fragment.items.size()).toString());
        return groups;
    }
}
