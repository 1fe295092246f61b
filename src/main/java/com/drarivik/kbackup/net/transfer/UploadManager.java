/*
 * Runs one upload pass over a map of local paths to MD5 values, where files with the same MD5
 * share a single transfer task. upload validates each entry, splits the file into blocks and
 * groups its paths by MD5. It then restarts tasks already stored for those MD5s and requests
 * upload URLs for the rest, in packets of at most 30, before creating and starting new tasks. As
 * the TransferListener for those tasks, it maps each task id back to an MD5 and its paths, and
 * forwards progress and final codes. Every final code goes through dispatchError, which fires
 * onAllDone once every input path has a result.
 */
package com.drarivik.kbackup.net.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.net.transfer2.TransferController;
import com.drarivik.kbackup.net.transfer2.TransferFactory;
import com.drarivik.kbackup.net.transfer2.TransferListener;
import com.drarivik.kbackup.net.d.task.TaskInfo;
import com.drarivik.kbackup.utils.ValidityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the top-level class for upload management.
 *
 */
public final class UploadManager implements TransferListener {
    /**
     * Block length passed to FileBlockSplitter.splitFile for every file in a run.
     */
    private long blockSize = 8290304L;
    private TaskMapDao taskStore;
    private FileInfoDao blockStore;
    /**
     * Maps a transfer task id to an MD5. It is filled before a task is started so that listener
     * callbacks can find that task's paths.
     */
    private Map<Integer, String> keyByTaskId;
    /**
     * Maps an MD5 to every input path with that content. One task serves the whole list, and each
     * path receives each of its results.
     */
    private Map<String, List<String>> pathsByKey;
    /**
     * Maps an MD5 to its split FileInfo. When several paths share an MD5, the entry from the last
     * of them processed is kept.
     */
    private Map<String, FileInfo> tasksByKey;
    /**
     * Holds the caller's own path-to-MD5 map during a run. It is the set of paths that can still
     * be reported and the total compared against finishedPaths.
     */
    private Map<String, String> keyByPath;
    /**
     * Maps a path to its MD5 once the path has a final code. Keys are paths, so reporting a path
     * twice does not raise the count.
     */
    private Map<String, String> finishedPaths;
    private UploadCallback callback;
    /**
     * Set by cancel and cleared by resume. While it is set, the loops in upload and startNewTasks
     * stop and the listener callbacks do nothing.
     */
    private boolean cancelled;
    private TransferController client;
    private FileUploadTransfer applier;
    /**
     * Maps an error code string to the number of times it occurred. It is also handed to the
     * splitter and the applier, which receive it as an argument.
     */
    private Map<String, Integer> errorCounts;

    /**
     * Constructs an {@code UploadManager} bound to the given context.
     *
     * @param context
     *            the caller's context
     */
    public UploadManager(Context context) {
        applier = new FileUploadTransfer(context);
        taskStore = new TaskMapDao(context);
        blockStore = new FileInfoDao(context);
        keyByTaskId = new ConcurrentHashMap<Integer, String>();
        pathsByKey = new ConcurrentHashMap<String, List<String>>();
        tasksByKey = new ConcurrentHashMap<String, FileInfo>();
        keyByPath = new ConcurrentHashMap<String, String>();
        finishedPaths = new ConcurrentHashMap<String, String>();
        client = TransferFactory.createBlockTransfer(context);
        errorCounts = new ConcurrentHashMap<String, Integer>();
    }

    /** Records an occurrence of {@code code} in the internal counter map. */
    private void countError(String code) {
        // Example: the first call for "10001" stores 1 and the second stores 2.
        int count = 0;
        if (errorCounts.containsKey(code)) {
            count = errorCounts.get(code);
        }
        count++;
        errorCounts.put(code, count);
    }

    /**
     * Starts uploading files.
     *
     * @param fileMap
     *            a mapping between each file's source path and its MD5 value
     * @param cb
     *            callback which reports the upload progress of each file
     * @param resume
     *            currently unused
     */
    public final void upload(Map<String, String> fileMap, UploadCallback cb,
            boolean resume) {
        callback = cb;
        // The per-run maps are emptied before keyByPath is replaced, so counts and groups from an
        // earlier run do not mix with this one.
        finishedPaths.clear();
        pathsByKey.clear();
        tasksByKey.clear();
        keyByPath = fileMap;
        if (ValidityUtils.isMapNotEmpty(fileMap)) {
            long start = System.currentTimeMillis();
            Iterator<String> it = fileMap.keySet().iterator();
            // On cancel the loop stops early. Paths not yet reached get no callback from this
            // method.
            while (it.hasNext() && !cancelled) {
                String path = it.next();
                File file = new File(path);
                String md5 = fileMap.get(path);

                // An entry with an empty MD5 or a missing file still gets a start notice and code
                // 16. That marks it finished, so the run can still reach onAllDone.
                if (TextUtils.isEmpty(md5) || !ValidityUtils.isExistingFile(file)) {
                    KLog.error(KLog.KLogFeature.alone, "initFileBlocks ERROR_CODE_UPLOAD_PARAM_ERROR");
                    countError("10021");
                    keyByPath.get(path);
                    notifyStart(path);
                    sendError(path, 16);
                    continue;
                }

                start = System.currentTimeMillis();
                String md5Path = path;
                String fileName = file.getName();
                long sizeOfFile = file.length();
                boolean needEncrypt = false;

                // The fields below are set after splitting. taskId is -1 until restoreTasks or
                // startNewTasks assigns a real id, and startNewTasks reads needUpload to decide
                // between creating a task and reporting the file as complete.
                FileInfo fbd = FileBlockSplitter.splitFile(md5Path, blockSize, errorCounts);
                fbd.setName(fileName);
                fbd.setPath(md5Path);
                fbd.setMd5(md5);
                fbd.setSize(sizeOfFile);
                fbd.setNeedEncrypt(needEncrypt);
                fbd.setType(3);
                fbd.setTaskId(-1);
                fbd.setNeedUpload(true);

                // Example: a.mp3 and b.mp3 with the same MD5 m give pathsByKey {m: [a.mp3,
                // b.mp3]}, while tasksByKey holds only b.mp3's FileInfo.
                List<String> paths = null;
                if (pathsByKey.containsKey(md5)) {
                    paths = pathsByKey.get(md5);
                } else {
                    paths = new ArrayList<String>();
                }
                paths.add(path);
                pathsByKey.put(md5, paths);
                tasksByKey.put(md5, fbd);
                start = System.currentTimeMillis();
            }
            start = System.currentTimeMillis();
            if (!cancelled) {
                // If every MD5 was resumed, or every entry was invalid, the map is empty and only
                // a log line is written. Invalid paths have already been reported in the loop.
                Map<String, FileInfo> needToApplyURLMap = restoreTasks();
                if (!needToApplyURLMap.isEmpty()) {
                    // more than 30 entries are applied for in several batches
                    if (needToApplyURLMap.size() > 30) {
                        applyInBatches(needToApplyURLMap);
                    } else {
                        applyUploads(needToApplyURLMap);
                    }
                } else {
                    KLog.error(KLog.KLogFeature.backup,
							"音乐文件上传出错, needToApplyURLMap.isEmpty startUpload");
                }
                start = System.currentTimeMillis();
            }
        } else {
            KLog.error(KLog.KLogFeature.alone, "upload ERROR_CODE_UPLOAD_PARAM_ERROR");
            // With empty input nothing else would report, so onAllDone is called here directly.
            countError("10001");
            callback.onAllDone();
        }
    }

    /**
     *
     * @return whose key is not found in backup database
     */
    private Map<String, FileInfo> restoreTasks() {
        // Works on a copy, so removing resumed MD5s leaves tasksByKey intact for onBlockStatus.
        Map<String, FileInfo> needToApplyURLMap = new ConcurrentHashMap<String, FileInfo>(tasksByKey);

        Set<String> its = pathsByKey.keySet();
        List<TaskMapEntry> data = taskStore.findUploadsByMd5s(its);

        for (TaskMapEntry bt : data) {
            String md5 = bt.getMd5();
            // A stored record for an MD5 in this run has its task id adopted and the task
            // restarted with this object as listener. If the restart returns -1, the record is
            // deleted and the MD5 stays in the result so a fresh URL is requested. Otherwise the
            // MD5 is removed from the result.
            if (needToApplyURLMap.containsKey(md5)) {
                FileInfo fbd = needToApplyURLMap.get(md5);
                int taskId = bt.getTaskId();
                //keep database info
                fbd.setTaskId(taskId);
                keyByTaskId.put(taskId, md5);
                int ret = client.startTaskWithListener(fbd.getTaskId(), this);
                if (-1 == ret) {
                    KLog.error(KLog.KLogFeature.alone,
                            "restartTask error taskId=" + taskId);
                    countError("10007");
                    taskStore.deleteUploadByMd5(md5);
                } else {
                    needToApplyURLMap.remove(md5);
                }
            }
        }
        return needToApplyURLMap;
    }

    /**
     * Makes one applyUpload call per packet. A result of 0 leads to startNewTasks; any other value
     * fails every path of every MD5 in the packet with code 12.
     */
    private void applyUploads(Map<String, FileInfo> applyPacket) {
        if (ValidityUtils.isMapNotEmpty(applyPacket)) {
            if (!cancelled) {
				int errCode = applier.applyUpload(applyPacket, errorCounts);
				if (errCode == 0) {
					startNewTasks(applyPacket);
				} else {
					KLog.error(
							KLog.KLogFeature.backup,
							"音乐上传出错, applyUpload error 错误码:"
									+ errCode);
					countError("10004");
					failKeys(applyPacket);
				}
			}
		} else {
			KLog.error(KLog.KLogFeature.backup, "音乐上传出错, needToApplyURLMap is empty");
		}
	}

    /**
     * Example: 65 entries give packets of 30 and 30 inside the loop, then a final call with 5.
     * With exactly 60 entries, the final call gets an empty packet and only logs.
     */
    private void applyInBatches(Map<String, FileInfo> needToApplyURLMap) {
        Map<String, FileInfo> applyPacket = new HashMap<String, FileInfo>();
        for (String key : needToApplyURLMap.keySet()) {
            applyPacket.put(key, needToApplyURLMap.get(key));
            if (applyPacket.size() >= 30) {
                applyUploads(applyPacket);
                // Clearing after the call is enough, because applyUploads finishes its work on the
                // packet before it returns.
                applyPacket.clear();
            }
        }
        applyUploads(applyPacket);
    }

    private void startNewTasks(Map<String, FileInfo> responseList) {
        Set<String> keys = responseList.keySet();
        Iterator<String> it = keys.iterator();
        FileInfo item;
        String md5;
        String path;
        long size;
        int ret = -1;
        while (it.hasNext() && !cancelled) {
            md5 = it.next();
            item = responseList.get(md5);
            path = item.getPath();
            size = item.getSize();
            if (item.isNeedUpload()) {
                // The session is filled from the FileInfo, with one task BlockInfo per block and
                // that block's single URL.
                TaskInfo session = (TaskInfo) client.getSession();
                session.fileMd5 = md5;
                session.fileSize = size;
                session.fileSrc = path;
				session.algorType = item.getType();
                session.secKey = item.getEncryptKey();
                for (BlockInfo block : item.getBlocks()) {
                    com.drarivik.kbackup.net.d.task.BlockInfo bak = new com.drarivik.kbackup.net.d.task.BlockInfo();
                    bak.offset = block.getOffset();
                    bak.size = block.getSize();
                    bak.urls = new String[] {block.getUrl()};
                    bak.md5 = block.getMd5();
                    session.blocks.add(bak);
                }
                // resumeSession returns the new task id, or -1. On -1, every path of this MD5 gets
                // code 17.
                ret = client.resumeSession(session, this);
                item.setTaskId(ret);
                if (-1 == ret) {
                    KLog.error(KLog.KLogFeature.alone,
                            "startNewTask ERROR_CODE_UPLOAD_CREATE_TASK_ERROR taskId=" + ret);
                    countError("10005");
                    failPathsByKey(md5);
                    continue;
                }

                //start to created new task
                keyByTaskId.put(ret, item.getMd5());
                taskStore.addUpload(ret, item.getMd5());
				blockStore.saveFileInfo(item);

                client.startTask(ret);
            } else {
				// A file that needs no upload is reported at full progress with code 11, its
				// bucket key and its upload id.
				reportProgress(item.getMd5(), size, item.getBucketKey(),
						item.getUploadId());
            }
        }
    }

    /**
     * Returns null, and counts 10020, when the task id is unknown or its MD5 is not part of the
     * current run.
     */
    private List<String> getPathsByTask(int taskId) {
        String key = keyByTaskId.get(taskId);
        List<String> paths = null;
        if (!TextUtils.isEmpty(key) && pathsByKey.containsKey(key)) {
            paths = pathsByKey.get(key);
        } else {
            countError("10020");
            KLog.error(KLog.KLogFeature.alone, "getPaths paths is null. taskId="
                    + taskId
                    + " {md5:[path]}=" + pathsByKey.toString()
                    + " {taskID:md5}=" + keyByTaskId.toString());
        }
        return paths;
    }

    private void failPathsByKey(String key) {
        // Sends code 17 for each path without a start notice first.
        List<String> paths = pathsByKey.get(key);
        if (ValidityUtils.isListNotEmpty(paths)) {
            for (String path : paths) {
                sendError(path, 17);
            }
        }
    }

    private void failKeys(Map<String, FileInfo> responseList) {
        Set<String> keys = responseList.keySet();
        Iterator<String> it = keys.iterator();
        List<String> paths;
        String key;
        while (it.hasNext()) {
            key = it.next();
            paths = pathsByKey.get(key);
            // Each path gets a start notice, is marked finished and is then sent code 12.
            for (String path : paths) {
                notifyStart(path);
                finishedPaths.put(path, key);
                sendError(path, 12);
            }
        }
    }

    private void reportProgress(String key, long size, String bucket,
			String token) {
        List<String> paths = pathsByKey.get(key);
        for (String path : paths) {
            notifyStart(path);
            // Progress equals total, followed by code 11 with the bucket and token.
            callback.onProgress(path, size, size);
            dispatchError(path, 11, bucket,
					token);
        }
    }

    private void notifyStart(String path) {
        callback.onPathStart(path);
    }

    private void sendError(String path, int error) {
        KLog.error(KLog.KLogFeature.alone, "sendSingleError path=" + path
                + "errCode=" + error);
        dispatchError(path, error, null, null);
    }

	private void dispatchError(String path, int error, String bucket,
			String token) {
        // Acts only for paths in the current run. It deletes the stored task and block records for
        // the MD5, so restoreTasks will not resume it later. Example: with three input paths, two
        // of them sharing an MD5, onAllDone fires once three distinct paths are finished.
        // keyByPath is then swapped for an empty map, so later reports for this run are ignored
        // and onAllDone fires once.
        if (keyByPath.containsKey(path)) {
			callback.onPathError(path, error, bucket, token);
            String key = keyByPath.get(path);
            finishedPaths.put(path, key);
            taskStore.deleteUploadByMd5(key);
            blockStore.deleteByMd5(key);
            if (finishedPaths.size() == keyByPath.size()) {
                callback.onAllDone();
                keyByPath = new ConcurrentHashMap<String, String>();
            }
        }
    }

    @Override
    public final void onTaskStatus(int taskId) {
        if (!cancelled) {
            // Sends a start notice to each path served by the task.
            List<String> paths = getPathsByTask(taskId);
            if (ValidityUtils.isListNotEmpty(paths)) {
                for (String path : paths) {
                    keyByPath.get(path);
                    notifyStart(path);
                }
            }
        }
    }

    @Override
    public final void onBlockStatus(int taskId, int blockStateValue) {
        if (!cancelled) {
            String md5 = null;
            // The task id leads to an MD5 and then to its FileInfo, whose stored task id is used
            // for the cleanup and lookups below.
            String id = keyByTaskId.get(taskId);
            FileInfo fbd = tasksByKey.get(id);
            md5 = fbd.getMd5();
            int finalTaskId = fbd.getTaskId();
            boolean success = false;
            int errCode = 13;
            // State 5 drops the stored records for the task and its MD5 and queries progress. It
            // is not state 4, so it falls through to code 13.
            if (5 == blockStateValue) {
                countError("10006");
                taskStore.deleteUploadsByTaskId(finalTaskId);
                taskStore.deleteUploadByMd5(md5);
				client.getProgress(finalTaskId);
            }
            // State 4 reloads the block info from the block store and asks the applier to confirm
            // completion. The result is code 11 on success, 15 on failure, and 23 if either
            // exception is thrown.
            if (4 == blockStateValue) {
                try {
                    fbd = blockStore.fillFileInfoFromCache(fbd);
					success = applier.checkUploadComplete(fbd,
							errorCounts);
                    if (success) {
                        errCode = 11;
                    } else {
                        errCode = 15;
                    }
                } catch (IllegalAccessException ex) {
                    KLog.error(KLog.KLogFeature.alone, "uploadComplete md5 is null");
                    countError("10019");
                    errCode = 23;
                } catch (NullPointerException ex) {
                    KLog.error(KLog.KLogFeature.alone,
                            "uploadComplete can`t find fileblock from db");
                    countError("10020");
                    errCode = 23;
                }
                if (!success) {
                    countError("10009");
                }
            } else {
                countError("10008");
            }
            // Every path of the task receives the chosen code together with the bucket key and
            // upload id.
            List<String> paths = getPathsByTask(finalTaskId);
            if (null != paths) {
                for (String path : paths) {
					dispatchError(path, errCode, fbd.getBucketKey(),
							fbd.getUploadId());
                }
            }
        }
    }

    @Override
    public final void onProgress(int taskId, long progress, long total) {
        if (!cancelled) {
            List<String> paths = getPathsByTask(taskId);
            if (ValidityUtils.isListNotEmpty(paths)) {
                for (String path : paths) {
                    // Progress for the shared task is forwarded to each path unchanged.
                    callback.onProgress(path, progress, total);
                }
            }
        }
    }

    @Override
    public final int onResult(int taskId, int retCode) {
        KLog.error(KLog.KLogFeature.alone, "ERROR_CODE_UPLOAD_BLOCK_UPLOAD_ERROR taskId=" + taskId + " errCode="
                + retCode);
        // Only logs and counts, and returns 0. Example: retCode 3 is counted under "10008_3".
        countError("10008_" + retCode);
        return 0;
    }

    /**
     * Cancels the current task immediately.
     */
    public final void cancel() {
        // Sets the flag checked by the upload loops and the listener callbacks.
        cancelled = true;
        client.getState();
        ValidityUtils.isMapNotEmpty(keyByTaskId);
    }

    /**
     * Gets the errors occurred during the current operation and their count.
     *
     * @return current errors and their occurrence count
     */
    public final Map<String, Integer> getErrorCounts() {
        // Returns the live map that countError keeps updating, not a copy.
        return errorCounts;
    }

    /**
     * resume from cancelled state
     */
    public final void resume() {
        // Only clears the flag; nothing already stopped is restarted. Uploading continues only
        // after another call to upload.
        cancelled = false;
    }
}
