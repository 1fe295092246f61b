/*
 * Downloads a batch of files so that every save path requesting the same md5 shares one transfer
 * task. startDownload reports and drops invalid or already-present paths, indexes the rest by md5
 * and path, and restarts tasks recorded in TaskMapDao. It then calls splitChecker.getDownloadURLs
 * for the remainder and creates new block-split tasks for them. The controller calls back
 * onProgress and onBlockStatus; on success the main file is copied to sibling paths, and
 * sendSingleEnd reports each path, firing onAllEnd once all registered paths have ended. The
 * stopped flag makes callbacks and loops return early.
 */
package com.drarivik.kbackup.net.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.FileOps;
import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.net.transfer2.TransferController;
import com.drarivik.kbackup.net.transfer2.TransferFactory;
import com.drarivik.kbackup.net.transfer2.TransferListener;
import com.drarivik.kbackup.net.d.task.BlockInfo;
import com.drarivik.kbackup.net.d.task.TaskInfo;
import com.drarivik.kbackup.utils.ValidityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * a manager to handle download
 *
 */
public final class DownloadManager2 implements TransferListener {
    /**
     * Transfer controller from TransferFactory; it creates sessions, starts or restarts tasks by
     * id, and calls this object back as its TransferListener.
     */
    private TransferController taskManager;
    /**
     * Called once per startDownload with the infos that still need a new task; a false result ends
     * the whole batch.
     */
    private FileDownloadTransfer splitChecker;
    /**
     * Stores taskId-md5 pairs so a later startDownload can restart an existing task instead of
     * creating one; rows are deleted when a path ends, a restart fails or the url expires.
     */
    private TaskMapDao taskDao;

    private Map<String, List<String>> pathsByMd5; // key:md5 value:paths
    private Map<Integer, String> md5ByTaskId; // key:taskid value:md5

    /**
     * Keeps the last DownloadInfo registered for each md5; its save path becomes the main path
     * given to the task and copied to the other paths.
     */
    private Map<String, DownloadInfo> infoByMd5; // key:md5, value:downloadinfo
    private Map<String, String> md5ByPath; // key:path value:md5
    /**
     * Keyed by path, so a path reported twice still counts once toward the completion check in
     * sendSingleEnd.
     */
    private Map<String, String> finishedPaths;  // 已经下载完成的 <path, md5>
    /**
     * Per-code error counts, such as "20001" or "20008_" plus a result code; also passed to
     * splitChecker and never cleared here.
     */
    private Map<String, Integer> errorCounts;

    /**
     * Set by stop and cleared by resume; while true, callbacks ignore events and the task loops
     * quit.
     */
    private boolean stopped;
    /**
     * Replaced on every startDownload; all callbacks report to whichever listener was set last.
     */
    private DownloadListener2 listener;




    public DownloadManager2(Context context) {
        this.taskDao = new TaskMapDao(context);
        this.pathsByMd5 = new ConcurrentHashMap<>();
        this.md5ByTaskId = new ConcurrentHashMap<>();
        this.splitChecker = new FileDownloadTransfer(context);
        this.infoByMd5 = new ConcurrentHashMap<>();
        this.taskManager =  TransferFactory.createFileTransfer(context);
        this.md5ByPath = new ConcurrentHashMap<>();
        this.finishedPaths = new ConcurrentHashMap<>();
        this.errorCounts = new ConcurrentHashMap<>();
    }

    /**
     * Absent keys start at 0, so the first error for a key stores 1.
     */
    private void countError(String key) {
        int count = 0;
        if (errorCounts.containsKey(key)) {
            count = errorCounts.get(key);
        }
        count++;
        errorCounts.put(key, count);
    }

    /**
     * The caller's list is filtered in place through Iterator.remove, so it must be mutable and
     * afterwards holds only the entries that still need downloading.
     */
    public final void startDownload(List<DownloadInfo> downloadInfos, DownloadListener2 downloadListener) {
        this.listener = downloadListener;

        DownloadListener2 localListener = this.listener;
        // An empty list counts error 20001 and ends the batch at once with onAllEnd.
        if (!ValidityUtils.isListNotEmpty(downloadInfos)) {
            // 下载参数错误
            KLog.error(KLog.KLogFeature.alone, "download ERROR_CODE_DOWNLOAD_PARAM_ERROR");
            this.countError("20001");
            notifyFinished();
            return;
        }

        String md5 = "";
        String path = "";
        String errorMsg = "";

        // Each entry falls into one case: parent directory cannot be made (22), missing md5 or
        // path (16), file already present with a matching MD5 (11), no file yet (kept), or an
        // existing file with another MD5 (19). Every case but the kept one is reported straight to
        // the listener and removed. ensureParentDir runs first, so directories are created even
        // for entries later rejected for a missing md5.
        for (Iterator<DownloadInfo> iter = downloadInfos.iterator(); iter.hasNext();) {
            DownloadInfo downloadInfo =  iter.next();
            md5 = downloadInfo.getMd5();
            path = downloadInfo.getSavePath();

            if (!TextUtils.isEmpty(path) && !ensureParentDir(path)) {
                errorMsg = "verifyDownloadInfo ERROR_CODE_DOWNLOAD_CREATE_DIR_ERROR";
                KLog.error(KLog.KLogFeature.alone, errorMsg + " path=" + path);
                this.countError("20016");
                listener.onPathEnd(path, 22);
                iter.remove();
            } else if (TextUtils.isEmpty(md5)
                    || TextUtils.isEmpty(path)) {
                errorMsg = "verifyDownloadInfo ERROR_CODE_DOWNLOAD_PARAM_ERROR";
                KLog.error(KLog.KLogFeature.alone, errorMsg + " path=" + path);
                this.countError("20001");
                listener.onPathEnd(path, 16);
                iter.remove();
            } else if (ValidityUtils.isExistingFilePath(path)
                    && Md5Utils.fileMd5(new File(path)).equals(md5)) {
                // Reached only when the existing file's MD5 string equals md5 exactly, since
                // String.equals is case-sensitive.
                listener.onPathEnd(path, 11);
                iter.remove();
            } else if (!ValidityUtils.isExistingFilePath(path)) {
                continue;
            } else {
                errorMsg = "verifyDownloadInfo file exist error";
                KLog.error(KLog.KLogFeature.alone, errorMsg);
                listener.onPathEnd(path, 19);
                this.countError("20010");
                iter.remove();
            }
        }

        // When every entry was settled above, only onAllEnd fires and no maps or tasks are
        // touched.
        if (downloadInfos.isEmpty()) {
            errorMsg = "download downloadInfos.isEmpty()";
            KLog.error(KLog.KLogFeature.alone, errorMsg);
            this.listener.onAllEnd();
            return;
        }

        // The per-batch indexes are rebuilt, but md5ByTaskId is not cleared, so task ids from
        // earlier batches still map to their md5.
        this.pathsByMd5.clear();
        this.infoByMd5.clear();
        this.md5ByPath.clear();
        this.finishedPaths.clear();
        registerDownloads(downloadInfos);

        // The returned map holds the md5s with no restartable task.
        Map<String, DownloadInfo> needDownMap = resumeTasks();
        // Returns without any listener call when stopped.
        if (mIsStop()) {
            // 任务已经被停止
            errorMsg = "download mIsStop";
            KLog.error(KLog.KLogFeature.alone, errorMsg);
            return;
        }

        // Empty when every md5 was resumed; those tasks report through the callbacks, so no
        // onAllEnd fires here.
        if (!ValidityUtils.isMapNotEmpty(needDownMap)) {
            errorMsg = "download downloadInfos.isEmpty()";
            KLog.error(KLog.KLogFeature.alone, errorMsg);
            return;
        }

        // On failure the whole batch ends with onAllEnd, and the paths in needDownMap get no
        // individual onPathEnd.
        if (!splitChecker.getDownloadURLs(needDownMap, this.errorCounts)) {
            errorMsg = "download ERROR_CODE_DOWNLOAD_GET_SPLIT_MSG_ERROR";
            KLog.error(KLog.KLogFeature.alone, errorMsg);
            this.countError("20011");
            notifyFinished();
        } else {
            startNewTasks(needDownMap);
        }
        System.currentTimeMillis();
    }

    /**
     * Appends each path to its md5's list, so duplicates share one info. Example: (m1,/a) and
     * (m1,/b) give pathsByMd5 {m1:[/a,/b]}, infoByMd5 {m1: the /b info} and md5ByPath {/a:m1,
     * /b:m1}.
     */
    private void registerDownloads(List<DownloadInfo> downloadInfos) {
        for (Iterator<DownloadInfo> iter = downloadInfos.iterator(); iter
                .hasNext();) {
            DownloadInfo info = (DownloadInfo) iter.next();
            String md5 = info.getMd5();
            String path = info.getSavePath();

            List<String> paths = null;
            if (this.pathsByMd5.containsKey(md5)) {
                paths = (List<String>) this.pathsByMd5.get(md5);
            } else {
                paths = new ArrayList<String>();
            }
            paths.add(path);
            this.pathsByMd5.put(md5, paths);
            this.infoByMd5.put(md5, info);
            this.md5ByPath.put(path, md5);
        }
    }

    /*
     * 恢复已有的下载任务, 返回仍需新建任务的下载信息
     */
    private Map<String, DownloadInfo> resumeTasks() {
        // Each stored row for this batch's md5s is restarted by id. Success maps the id back to
        // its md5 and drops the md5 from the result. A refusal (-1) deletes the row, so that md5
        // gets a new task instead.
        List<TaskMapEntry> taskMapEntries = this.taskDao.findDownloadsByMd5s(this.pathsByMd5.keySet());
        
        // A copy, so removing resumed md5s leaves infoByMd5 intact for the callbacks.
        Map<String, DownloadInfo> needDownMap = new ConcurrentHashMap<String, DownloadInfo>(this.infoByMd5);

        for (Iterator<TaskMapEntry> iter = taskMapEntries.iterator(); iter.hasNext();) {
            if (mIsStop()) {
                // 任务已经被停止
                needDownMap = new HashMap<String, DownloadInfo>();
                break;
            }
            TaskMapEntry entry = (TaskMapEntry) iter.next();
            String md5 = entry.getMd5();
            if (!this.pathsByMd5.containsKey(md5)) {
                continue;
            }

            int taskId = entry.getTaskId();
            if (-1 == this.taskManager.startTaskWithListener(taskId, this)) {
                // 恢复任务失败
                String errorMsg = "restartTask ERROR_CODE_DOWNLOAD_RESTART_TASK_ERROR";
                KLog.error(KLog.KLogFeature.alone, errorMsg + " taskId=" + taskId);
                this.countError("20007");
                this.taskDao.deleteDownloadByMd5(md5);
                continue;
            }

            this.md5ByTaskId.put(taskId, md5);
            needDownMap.remove(md5);
        }

        return needDownMap;
    }

    /*
     * 下载一批数据
     *
     * @param downloadInfos
     */
    private void startNewTasks(Map<String, DownloadInfo> downloadInfos) {
        String errorMsg = "";
        DownloadInfo info = null;

        // For each md5, a session from the controller is filled in and its size split into
        // 5242880-byte blocks, all fetched from the one url. It is registered with resumeSession;
        // on success the id is mapped, stored and started. Example: size 12582912 gives two
        // 5242880-byte blocks at 0 and 5242880, then a 2097152-byte block at 10485760.
        for (Iterator<?> iter = downloadInfos.keySet().iterator(); iter.hasNext();) {
            if (mIsStop()) {
                return;
            }
            String md5 = (String) iter.next();
            info = (DownloadInfo) this.infoByMd5.get(md5);

            // Every path of this md5 ends with code 12 when the info lacks a save path or url.
            if ((info == null) || (TextUtils.isEmpty(info.getSavePath()))
                    || (TextUtils.isEmpty(info.getUrl()))) {
                // 下载任务分块网络地址没有获取到
                errorMsg = "startNewTask";
                KLog.error(KLog.KLogFeature.alone, errorMsg
                        + " info == null || TextUtils.isEmpty(info.getSavePath()) || TextUtils.isEmpty(info.getUrl()");
                this.countError("20011");
                sendEndToPaths(md5, 12);
                continue;
            }

            // The session object is cast to TaskInfo and filled in here; a size of 0 yields no
            // blocks at all.
            TaskInfo taskInfo = (TaskInfo)taskManager.getSession();
            taskInfo.fileMd5 = md5;
            taskInfo.fileSize = info.getSize();
            taskInfo.fileSrc = info.getSavePath();
            taskInfo.secKey = info.getEncryptKey();
            // Whole-block count; the remainder below becomes one shorter final block.
            long blockCount = info.getSize() / 5242880L;

            String[] urls = {info.getUrl()};
            for (long i = 0; i < blockCount; i++) {
                addBlockRequest(taskInfo, urls, i, 5242880L);
            }

            long remain = info.getSize() % 5242880L;
            if (remain > 0) {
                addBlockRequest(taskInfo, urls, blockCount, remain);
            }

            int taskId = -1;
            // -1 means the session was not created; the id is stored on the info either way.
            taskId = taskManager.resumeSession(taskInfo, this);
            info.setTaskId(taskId);

            if (taskId == -1) {
                errorMsg = "startNewTask ERROR_CODE_DOWNLOAD_CREATE_TASK_ERROR";
                KLog.error(KLog.KLogFeature.alone, errorMsg);
                this.countError("20005");
                sendEndToPaths(md5, 17);
            } else {
                // The mapping is recorded before startTask so callbacks raised by starting the
                // task can resolve their md5.
                this.md5ByTaskId.put(Integer.valueOf(taskId), md5);
                this.taskDao.addDownload(taskId, md5);
                this.taskManager.startTask(taskId);
            }
        }
    }

    /**
     * offset is a block index, not a byte offset: it is multiplied by 5242880 here, so index 2
     * starts at byte 10485760. size is the block's byte length. The block type is the one from
     * net.d.task, with public fields.
     */
    private static void addBlockRequest(TaskInfo info, String[] urls,
            long offset, long size) {
        BlockInfo blockRequest = new BlockInfo();
        blockRequest.urls = urls;
        blockRequest.offset = (5242880L * offset);
        blockRequest.size = size;
        info.blocks.add(blockRequest);
    }

    /**
     * Resolves task id to md5 to paths. An unknown id, or an md5 outside the current batch, counts
     * error 20017, logs both maps and returns null.
     */
    private List<String> getPathsByTaskId(int taskId) {
        String md5 = this.md5ByTaskId.get(taskId);
        List<String> downloadPaths = null;
        if (TextUtils.isEmpty(md5) || !this.pathsByMd5.containsKey(md5)) {
            this.countError("20017");
            KLog.error(KLog.KLogFeature.alone, "getPaths paths is null. taskId=" + taskId
                    + " {md5:[path]}=" + this.pathsByMd5.toString()
                    + " {taskID:md5}=" + this.md5ByTaskId.toString());
        } else {
            downloadPaths = (List<String>) this.pathsByMd5.get(md5);
        }
        return downloadPaths;
    }

    /**
     * md5 must be registered in pathsByMd5; each of its paths is ended through sendSingleEnd.
     */
    private void sendEndToPaths(String md5, int errorCode) {
        List<String> paths = pathsByMd5.get(md5);

        for (String path : paths) {
            sendEndForPath(path, errorCode);
            continue;
        }
    }

    private void sendEndForPath(String path, int errorCode) {
        DownloadListener2 localListener = this.listener;
        sendSingleEnd(path, errorCode);
    }

    private void notifyFinished() {
        this.listener.onAllEnd();
    }

    /**
     * Only paths of the current batch are reported. Each report records the path and deletes its
     * md5's task row. onAllEnd fires when finishedPaths reaches md5ByPath's size; for example, the
     * third end of a three-path batch fires it.
     */
    private void sendSingleEnd(String path, int errorCode) {
        if (!this.md5ByPath.containsKey(path)) {
            return;
        }

        if (11 != errorCode) { // 11: 成功
            String str = "sendSingleEnd path=" + path + " errorCode=" + errorCode;
            KLog.error(KLog.KLogFeature.alone, str);
        }

        this.listener.onPathEnd(path, errorCode);

        String md5 = (String) this.md5ByPath.get(path);
        this.finishedPaths.put(path, md5);

        // With the row gone, a later startDownload will not try to restart this task.
        this.taskDao.deleteDownloadByMd5(md5);

        // After onAllEnd, md5ByPath is replaced with an empty map, so any later end for this batch
        // is ignored by the check above.
        if (this.finishedPaths.size() == this.md5ByPath.size()) {
            this.listener.onAllEnd();
            this.md5ByPath = new ConcurrentHashMap<String, String>();
        }
    }

    /*
     * 任务状态回调, 不通知监听器
     *
     * @param taskId 任务ID
     */
    @Override
    public final void onTaskStatus(int taskId) {
        if (mIsStop()) {
            // 任务已经被停止
            return;
        }
        List<String> paths = getPathsByTaskId(taskId);
        if (!ValidityUtils.isListNotEmpty(paths)) {
            return;
        }

        for (Iterator<String> iter = paths.iterator(); iter.hasNext();) {
            iter.next();
            DownloadListener2 localListener = this.listener;
        }
    }

    /**
     * 确保某个文件的父目录存在
     *
     * @param filePath
     *            输入文件路径
     * @return true 成功 false 失败
     */
    private static boolean ensureParentDir(String filePath) {
        File fulPath = new File(filePath);
        File parentFile = fulPath.getParentFile();
        // A bare file name has no parent and fails; "a.txt" returns false, while "dir/a.txt"
        // creates dir when missing.
        if (parentFile == null) {
            return false;
        }
        if (!parentFile.exists()) {
            return parentFile.mkdirs();
        }
        return true;
    }

    private boolean mIsStop() {
        return this.stopped;
    }

    /**
     * 任务结束回调, status 为 4 表示下载成功
     *
     * @param taskId 任务ID
     * @param status 任务状态
     */
    @Override
    public final void onBlockStatus(int taskId, int status) {
        if (mIsStop()) {
            // 任务已经被停止
            return;
        }

        String errorMsg = "";
        String md5 = (String) this.md5ByTaskId.get(taskId);

        // Statuses 5 and 8 delete both stored rows so the task will not be resumed. Processing
        // continues, and since the status is not 4, every path then ends with 14.
        if (5 == status || 8 == status) { // expires_err
            // 下载地址已过期
            errorMsg = "OnTaskEnd ERROR_CODE_DOWNLOAD_URL_EXPIRED_ERROR";
            KLog.error(KLog.KLogFeature.alone, errorMsg + " status=" + status);
            this.countError("20006");
            this.taskDao.deleteDownloadsByTaskId(taskId);
            this.taskDao.deleteDownloadByMd5(md5);
            this.taskManager.getProgress(taskId);
        }

        // An unknown task id or an md5 outside this batch stops here without notifying anyone.
        List<String> downloadPaths = md5 == null ? null : (List<String>) this.pathsByMd5.get(md5);

        if (!ValidityUtils.isListNotEmpty(downloadPaths)) {
            return;
        }

        DownloadInfo info = (DownloadInfo) this.infoByMd5.get(md5);
        // mainPath is the save path given to the task as fileSrc; the other paths copy from it.
        String mainPath = info.getSavePath();

        boolean downloadRet = status == 4;

        if (!downloadRet) {
            errorMsg = "OnTaskEnd status=" + status + " taskId=" + taskId;
            KLog.error(KLog.KLogFeature.alone, errorMsg);
        }
        // Only status 4 counts as success (11); every other status ends each path with 14.
        int retStatus = downloadRet ? 11 : 14;

        for (Iterator<String> iter = downloadPaths.iterator(); iter.hasNext();) {
            String path = (String) iter.next();
            // On success, each extra path gets its parent directory and a copy of mainPath, ending
            // with 22 or 21 if either step fails. The main path is reported directly. Example:
            // paths [/a,/b] with main /b copy to /a, then end /a and /b with 11.
            if (downloadRet && !path.equals(mainPath)) {
                if (!ensureParentDir(path)) {
                    errorMsg = "OnTaskEnd ERROR_CODE_DOWNLOAD_CREATE_DIR_ERROR";
                    KLog.error(KLog.KLogFeature.alone, errorMsg + " path=" + path);
                    this.countError("20016");
                    sendEndForPath(path, 22);
                    continue;
                }

                if (!FileOps.copyFile(mainPath, path)) {
                    errorMsg = "OnTaskEnd ERROR_CODE_DOWNLOAD_COPY_FILE_ERROR";
                    KLog.error(KLog.KLogFeature.alone, errorMsg + " path=" + path);
                    this.countError("20015");
                    sendEndForPath(path, 21);
                    continue;
                }
            }
            sendSingleEnd(path, retStatus);
        }
    }

    @Override
    public final void onProgress(int taskId, long current, long total) {
        if (mIsStop()) {
            return;
        }

        // Sends the task's current and total unchanged to every path that shares its md5.
        List<String> paths = getPathsByTaskId(taskId);
        if (!ValidityUtils.isListNotEmpty(paths)) {
            return;
        }

        for (Iterator<String> iter = paths.iterator(); iter.hasNext();) {
            String path = (String) iter.next();
            this.listener.onPathProgress(path, current, total);
        }
    }

    @Override
    public final int onResult(int taskId, int resultCode) {
        // Only counts and logs the block error under "20008_" plus the code, such as "20008_3"; it
        // ends no path and returns 0.
        String errorMsg = "OnTaskHappenError ERROR_CODE_DOWNLOAD_BLOCK_DOWNLOAD_ERROR";
        KLog.error(KLog.KLogFeature.alone, errorMsg + " errCode=" + resultCode);
        this.countError("20008_" + resultCode);
        return 0;
    }

    public final void stop() {
        // Sets the flag that makes the callbacks and task loops above return early; resume clears
        // it.
        this.stopped = true;
        this.taskManager.getState();
        ValidityUtils.isMapNotEmpty(this.md5ByTaskId);
    }

    public final void resume() {
        this.stopped = false;
    }
}
