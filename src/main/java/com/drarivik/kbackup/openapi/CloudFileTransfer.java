/*
 * Sends single files to the cloud, fetches them back and deletes batches of them, all through one
 * FileTransferClient set up from the Descriptor. An upload first checks the local entry and fills
 * in any missing name, size, quick MD5, full hash, key and name/type metadata; each step runs only
 * while the result is still 0, so the first failure decides the error code. A download checks the
 * cloud entry and refuses names that resolve outside the target folder, and it can take a byte
 * range. Progress events add up the bytes moved so far and stop the request when the caller's
 * callback returns 0 or the matching stop flag is set. Each call counts its results in its own new
 * TransferStats.
 */
package com.drarivik.kbackup.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.kbackup.backup.FileTransferClient;
import com.drarivik.kbackup.net.bean.PathGroup;
import com.drarivik.kbackup.net.bean.TaskRecord;
import com.drarivik.kbackup.net.bean.UploadBlock;
import com.drarivik.kbackup.net.bean.UploadParams;
import com.drarivik.kbackup.net.listener.TaskCallback;
import com.drarivik.kbackup.net.listener.TransferTask;
import com.drarivik.kbackup.net.request.RangedRequest;
import com.drarivik.kbackup.net.request.TaggedRequest;
import com.drarivik.kbackup.model2.Descriptor;
import com.drarivik.kbackup.util.ErrorCodeMapper;
import com.drarivik.kbackup.util.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 用于与云端进行数据交互的，包括上传和下载两种方式
 */
public final class CloudFileTransfer {

    private Context context = null;
    /**
     * Set up once in the constructor and shared by every upload, download and delete call on this
     * instance.
     */
    private FileTransferClient client = null;

    /**
     * Set by stopUploads and read only by the upload progress callback. uploadFile clears it on
     * entry, so a stop made before a call starts does not affect that call.
     */
    boolean stopAllUpload = false;
    /**
     * Same as stopAllUpload, for downloads: set by stopDownloads and cleared by both download
     * entry points.
     */
    boolean stopAllDownload = false;

    /**
     * 传递 context 和 用户信息
     */
    public CloudFileTransfer(Context context, Descriptor descriptor) {
        super();

        // Both arguments are required, because the client's identity comes only from the
        // descriptor.
        if (context == null || descriptor == null) {
            throw new IllegalArgumentException("Context and IAccountInfo cannnot be null");
        }

        this.context = context;
        client = new FileTransferClient(context);
        // Descriptor getters are passed to the client as they are: getName sets the user name,
        // getPath the token, getToken the channel and getLabel the sign key.
        client.setUserName(descriptor.getName());
        client.setToken(descriptor.getPath());
        client.setChannel(descriptor.getToken());
        client.setSignKey(descriptor.getLabel());

    }

    /**
     * 
     * @param file 说明上传的文件
     * @param percent Percentage strategy
     * @return 返回错误码
     */
    public final int uploadFile(long tid, final TransferEntry file, final Progress percent) {
        // Stays -100100 when file is null; in that case nothing is recorded and no request is
        // sent.
        int retcode = -100100;

        KLog.debug(KLogFeature.openapi, "uploadFile begin");

        stopAllUpload = false;
        // A new counter object on every call, so it only ever holds this one upload's outcome.
        TaskStats stats = new TransferStats();
        // Stays null when the entry already has a hash; the upload parameters then use that hash
        // in its place.
        String quickMd5 = null;
        KLog.debug(KLogFeature.openapi, "uploadFileInternal begin, tid = " + tid);

        if (null != file) {
            KLog.debug(KLogFeature.openapi, (new StringBuilder("Upload file path = ")).append(file.getUri())
                    .toString());

            if (null != percent) {
                // Called before any validation. getTotal is called at the end whatever the result,
                // even when file is null.
                percent.getDone();
            }

            if (file == null) {
                retcode = -100100;
                KLog.error(KLogFeature.openapi, "localFile == null");
            } else {
                if (TextUtils.isEmpty(file.getUri())) {
                    retcode = -100101;
                    KLog.error(KLogFeature.openapi, "localFile.path is empty");
                } else {
                    // From here on, 0 means "still valid"; every later step is guarded by it.
                    retcode = 0;

                    // 如果没有文件名，就自己算一个
                    if (TextUtils.isEmpty(file.getDisplayName())) {
                        file.setDisplayName(PathUtils.getFileName(file.getUri()));
                    }

                    // A timestamp of zero or less makes RecordHelper.assignId run on the entry
                    // before any size or hash work.
                    if (file.getTimestamp() <= 0) {
                        RecordHelper.assignId(file);
                    }

                    File fileBlob = null;

                    // 如果没有 file size ，就自己算一个
                    if (file.getSize() == 0) {
                        fileBlob = toFile(file);
                        final long size = fileBlob.length();
                        if (size != 0) {
                            file.setSize(size);
                        } else {
                            retcode = -100104;
                            KLog.error(KLogFeature.openapi, "localFile.size is zero");
                        }
                    }

                    // 快速计算 file md5
                    if (retcode == 0) {
                        // Runs only when no hash was supplied. The quick MD5 is kept in the local
                        // variable and is not stored on the entry.
                        if (TextUtils.isEmpty(file.getHash())) {
                            if (null == fileBlob) {
                                fileBlob = toFile(file);
                            }

                            final String md51 = Md5Utils.md5OfFileQuick(fileBlob);
                            if (!TextUtils.isEmpty(md51)) {
                                quickMd5 = md51;
                            } else {
                                retcode = -100105;
                                KLog.error(KLogFeature.openapi, "localFile calc md5 error, path:" + file.getUri());
                            }
                        }
                    }

                    // 全量计算 file hash
                    if (retcode == 0) {
                        // The hash is still empty here, because the quick step does not set it.
                        // Both digests are therefore computed, reusing the same File object.
                        if (TextUtils.isEmpty(file.getHash())) {
                            if (null == fileBlob) {
                                fileBlob = toFile(file);
                            }

                            final String hash = Md5Utils.md5OfFile(fileBlob);
                            if (!TextUtils.isEmpty(hash)) {
                                file.setHash(hash);
                            } else {
                                retcode = -100106;
                                KLog.error(KLogFeature.openapi, "localFile calc hash error, path:" + file.getUri());
                            }
                        }
                    }

                    if (retcode == 0) {
                        // 填充 key
                        if (TextUtils.isEmpty(file.getMimeType())) {
                            RecordHelper.fillHash(file);

                            if (TextUtils.isEmpty(file.getMimeType())) {
                                retcode = -100107;
                                KLog.error(KLogFeature.openapi, "localFile.filekey is empty, path:" + file.getUri());

                            }
                        }

                    }

                    if (retcode == 0) {
                        Map<String, String> params__ = file.getExtras();

                        // A new map is stored back on the entry, so the metadata added below goes
                        // into UploadParams through file.getExtras().
                        if (null == params__) {
                            params__ = new HashMap<String, String>();
                            file.setExtras(params__);
                        }

                        // 设置 metadata 为 filename filetype
                        if (TextUtils.isEmpty(params__.get("file_name"))) {
                            if (TextUtils.isEmpty(file.getDisplayName())) {
                                retcode = -100102;
                                KLog.error(KLogFeature.openapi, "setNeededMetaData filename is empty");
                            } else {
                                params__.put("file_name", file.getDisplayName());
                            }
                        }

                        if (retcode == 0 && TextUtils.isEmpty(params__.get("file_type"))) {
                            if (TextUtils.isEmpty(file.getPath())) {
                                retcode = -100103;
                                KLog.error(KLogFeature.openapi, "setNeededMetaData filetype is empty");
                            } else {
                                params__.put("file_type", file.getPath());
                            }
                        }

                    }
                }
            }

            /**
             * 在调用下面接口的时候，如果有必要，需要先准备好参数
             */
            if (retcode == 0) {
                final TaggedRequest<UploadParams> requestObject = new TaggedRequest<UploadParams>();

                // The fifth argument is the quick MD5 when one was computed. For an entry that
                // arrives with a hash, quickMd5 is null and the full hash is passed twice.
                final UploadParams params = new UploadParams(String.valueOf(tid), file.getMimeType(), file.getSize(),
                        file.getHash(), TextUtils.isEmpty(quickMd5) ? file.getHash() : quickMd5, file.getUri(),
                        file.getExtras());

                final TaskCallback callback = new TaskCallback() {
                    private long transferred = 0;

                    @Override
                    public void onTask(TransferTask buf) {

                        // Only event code 64 is handled as progress; all other events are ignored.
                        switch (buf.getBufferSize()) {
                            case 64: // 传输进度
                                if (percent != null) {
                                    // getId is treated as the bytes moved since the last event and
                                    // added to a running total. For example, two events of 4096
                                    // call percentOf with 4096 and then 8192.
                                    final int code = percent.percentOf(transferred += buf.getId());

                                    // 回调返回 0 或已要求全部停止时中止
                                    if (code == 0 || stopAllUpload) {
                                        KLog.debug(KLogFeature.openapi,
                                                "requestObject stop, callback code = " + code
                                                        + ", mStopAllUpload = " + stopAllUpload);
                                        requestObject.finish(); // 停止上传
                                        break;
                                    }
                                }

                        }
                    }
                };

                requestObject.setResult(params);
                requestObject.setCallback(callback);
                final int code_ = client.backupFileAndDesc(requestObject);

                // The client's code is converted to the same error-code space as the local -1001xx
                // validation codes.
                retcode = ErrorCodeMapper.convertNetworkErrorCode(code_);

            }

            // Runs for validation failures as well as network results, so a rejected file is
            // counted as a failure with its size.
            recordUploadResult(retcode, file, stats);
        }

        KLog.debug(KLogFeature.openapi, "uploadFileInternal end, retcode = " + retcode);

        if (null != percent) {
            percent.getTotal();
        }

        KLog.debug(KLogFeature.openapi, "uploadFile end, retcode = " + retcode + " mStopAllUpload = "
                + stopAllUpload);

        return retcode;
    }

    /**
     * 
     * 停止上传任务
     */
    public final void stopUploads() {
        stopAllUpload = true;
        KLog.info(KLogFeature.openapi, "notify all upload stop");
    }

    /**
     * 
     * 下载文件
     * 
     * @param cloudFile 需要下载的文件
     * @return 返回一个错误码
     */
    public final int downloadFile(long tid, final Entry cloudFile, String toId, final Ranker rank) {
        KLog.debug(KLogFeature.openapi, "downloadFile begin");
        stopAllDownload = false;
        // Passes download type 0, no range and new counters.
        final int retcode = downloadFileInternal(tid, cloudFile, toId, 0, new TransferStats(),
                rank, null);
        KLog.debug(KLogFeature.openapi, "downloadFile end, retcode = " + retcode + " mStopAllDownload = "
                + stopAllDownload);
        return retcode;
    }

    /**
     * 
     * 指定 Range 的下载
     * 
     * @param range 指定下载范围[start, end]
     */
    public final int downloadFileWithRange(final Entry cloudFile, String toId, final Ranker rank, long[] range) {
        KLog.debug(KLogFeature.openapi, "downloadFile begin");
        stopAllDownload = false;
        // Uses a fixed task id instead of one from the caller. A range array that is not exactly
        // two elements long leads to a full download.
        final int retcode = downloadFileInternal(2021L, cloudFile, toId,
                0, new TransferStats(), rank, range);
        KLog.debug(KLogFeature.openapi, "downloadFile end, retcode = " + retcode + " mStopAllDownload = "
                + stopAllDownload);
        return retcode;
    }

    /**
     * Checks the entry, builds the target path, runs the restore, and then reports to the ranker
     * and the counters. When file is null or downpath is empty, it returns -100100 without calling
     * the ranker or recording anything.
     */
    private int downloadFileInternal(long tid, final Entry file, String downpath, int downloadType, TaskStats stats,
            final Ranker rank, long[] range) {
        int retcode = -100100;
        KLog.debug(KLogFeature.openapi, "downloadFileInternal begin, tid = " + tid + " file = "
                + (file != null ? file.getDisplayName() : null)
                + " downpath = " + downpath + " downloadType = " + downloadType);

        if (null == file || TextUtils.isEmpty(downpath)) {
            KLog.error(KLogFeature.openapi, "downloadFileInternal file = null or downpath is empty");

        } else {
            if (null != rank) {
                // Called before validation. score is called after every outcome, including a
                // validation failure.
                rank.count();
            }

            if (file == null) {
                retcode = -100100;
                KLog.error(KLogFeature.openapi, "cloudFile == null");
            } else {
                retcode = 0;

                // A missing display name is taken from the file_name metadata. If that is also
                // missing, the result is -100102.
                if (TextUtils.isEmpty(file.getDisplayName())) {
                    final Map<String, String> meta = file.getExtras();
                    if (null != meta && 0 != meta.size()) {
                        final String name = meta.get("file_name");
                        if (!TextUtils.isEmpty(name)) {
                            file.setDisplayName(name);
                        }
                    }

                    if (TextUtils.isEmpty(file.getDisplayName())) {
                        retcode = -100102;
                        KLog.error(KLogFeature.openapi, "cloudFile.filename is empty");
                    }
                }

                // The key is checked before the hash, so an entry missing both gets -100107.
                if (retcode == 0 && TextUtils.isEmpty(file.getMimeType())) {
                    retcode = -100107;
                    KLog.error(KLogFeature.openapi, "cloudFile.filekey is empty");
                } else if (retcode == 0 && TextUtils.isEmpty(file.getHash())) {
                    retcode = -100106;
                    KLog.error(KLogFeature.openapi, "cloudFile.filehash is empty");
                }

            }

            // Blocks names that climb out of downpath. For example, if the joined path resolves to
            // the parent folder or to downpath itself, the canonical path does not start with
            // downpath plus a separator, and the result is -100102.
            if (retcode == 0 && !isInsideFolder(downpath, PathUtils.joinPath(downpath, file.getDisplayName()))) {
                retcode = -100102;
                KLog.error(KLogFeature.openapi, "cloudFile.filename leads outside downpath");
            }

            if (retcode == 0) {
                final String down = PathUtils.joinPath(downpath, file.getDisplayName());
                final RangedRequest requestObject = new RangedRequest();

                final UploadBlock params = new UploadBlock(String.valueOf(tid), file.getMimeType(), 0, down,
                        file.getHash());

                final TaskCallback callback = new TaskCallback() {
                    private long transferred = 0;

                    @Override
                    public void onTask(TransferTask buf) {
                        switch (buf.getBufferSize()) {
                            case 64: // 传输进度
                                if (null != rank) {
                                    // Same accumulation as for upload: the running total is given
                                    // to rank.indexOf, and a return of 0 or a stop request
                                    // finishes the request.
                                    final int code = rank.indexOf(transferred += buf.getId());

                                    // 回调返回 0 或已要求全部停止时中止
                                    if (code == 0 || stopAllDownload) {
                                        KLog.debug(KLogFeature.openapi,
                                                "requestObject stop, callback code = " + code
                                                        + ", mStopAllDownload = " + stopAllDownload);
                                        requestObject.finish(); // 停止下载
                                    }
                                }
                                break;
                        }

                    }
                };

                requestObject.setResult(params);
                requestObject.setCallback(callback);

                if (null != range && range.length == 2) {
                    requestObject.setRange(range[0], range[1]);
                }
                Map<String, String> meta = file.getExtras();
                // The entry's metadata map is passed along with the request, and may be null.
                final int code_ = client.restoreFileAndDesc(requestObject, meta);

                retcode = ErrorCodeMapper.convertNetworkErrorCode(code_);
            }

            if (null != rank) {
                rank.score(file, retcode);
            }

            // Downloads use the same success/failure byte and count updates as uploads.
            recordUploadResult(retcode, file, stats);
        }

        KLog.debug(KLogFeature.openapi, "downloadFileInternal end, retcode = " + retcode);
        return retcode;
    }

    /**
     * 
     * 停止所有下载任务
     * 
     */
    public final void stopDownloads() {
        stopAllDownload = true;
        KLog.info(KLogFeature.openapi, "notify all download stop");
    }

    /**
     * 
     * 删除文件
     * 
     * 
     * @param file 删除的文件列表
     * @param stat 记录结果的策略
     * @return 返回错误码，0 表示成功
     */
    public final int deleteFiles(long tid, final List<Entry> file, final Scorer stat) {
        KLog.debug(KLogFeature.openapi, "deleteFiles begin");
        TaskStats ts = new TransferStats();
        int retcode;
        // A null or empty list returns -100100 with no request and no scorer calls.
        if (file == null || file.size() <= 0) {
            KLog.error(KLogFeature.openapi, "deleteFiles: fileList is null or empty");
            retcode = -100100;
        } else {
            KLog.debug(KLogFeature.openapi, "deleteFileInternal begin, tid = " + tid + " fileList = " + file.size());

            if (null != stat) {
                for (final Entry fileBlob : file) {
                }
            }

            final ArrayList<TaskRecord> result = new ArrayList<TaskRecord>();
            final List<String> pathKeys = new ArrayList<String>(1);

            // Null entries send no key, but they are still included in file.size() when failures
            // are counted later.
            for (final Entry fileBlob : file) {
                if (null != fileBlob) {
                    pathKeys.add(fileBlob.getMimeType());
                }
            }

            final TaggedRequest<PathGroup> requestObject = new TaggedRequest<PathGroup>();
            final PathGroup params = new PathGroup(String.valueOf(tid), pathKeys);

            requestObject.setResult(params);
            // The client fills result with per-key records, which recordDeleteResult matches back
            // to the entries.
            final int code_ = client.deleteFileAndDesc(requestObject, result);

            retcode = ErrorCodeMapper.convertNetworkErrorCode(code_);

            recordDeleteResult(retcode, file, result, ts, stat);

            KLog.debug(KLogFeature.openapi, "deleteFileInternal end, retCode = " + retcode);

            if (retcode == 0) {
                retcode = 0;
            }
        }

        KLog.debug(KLogFeature.openapi, "deleteFiles end, retCode = " + retcode);
        return retcode;
    }

    private static File toFile(final TransferEntry file) {
        return new File(file.getUri());
    }

    /**
     * Returns true only if path's canonical form starts with base's canonical form plus a trailing
     * separator. Resolving both removes ".." parts and symlinks first. The separator stops
     * "/a/bk2/x" from counting as inside "/a/bk". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(final String base, final String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * With TransferStats, the getter/setter pairs used here update the matching fields:
     * getStartTime/setStartTime for success bytes, getRetryCount/setSuccessCount for the success
     * count, getEndTime/setEndTime for failure bytes, and getSuccessCount/setState for the failure
     * count.
     */
    private static void recordUploadResult(int retcode, final Record file, TaskStats stats) {
        if (retcode == 0) {
            stats.setStartTime(stats.getStartTime() + file.getSize()); // 更新成功总量
            stats.setSuccessCount(stats.getRetryCount() + 1); // 更新成功数量
        } else {
            stats.setEndTime(stats.getEndTime() + file.getSize()); // 更新失败总量
            stats.setState(stats.getSuccessCount() + 1); // 更新失败数量
        }

        // The result code is overwritten on every call, so it holds the outcome of the latest
        // file.
        stats.setRetryCount(retcode); // 最后一个任务的错误码应该是最近的错误码
    }

    /**
     * When the batch call succeeds, it gives each entry its own code from the records. When it
     * fails, every entry gets the batch code.
     */
    private static void recordDeleteResult(int retcode, final List<Entry> file, List<TaskRecord> result,
            TaskStats ts, Scorer stat) {
        if (0 == retcode) {
            // Despite their names, these two locals hold byte totals, seeded from the counters.
            long successCount = ts.getStartTime();
            long failCount = ts.getEndTime();
            int successNumber = 0;

            int code_;

            for (final Entry cloudFile : file) {
                if (null != cloudFile) {
                    // -1 stands for "no record returned for this key", which counts as a failure.
                    code_ = -1;
                    // Matches the entry's key against each record's getMd5 and takes getTaskId as
                    // that entry's code.
                    for (final TaskRecord node : result) {
                        if (null != cloudFile.getMimeType()
                                && cloudFile.getMimeType().equals(node.getMd5())) {
                            code_ = node.getTaskId();
                            break;
                        }
                    }

                    if (code_ == 0) {
                        ++successNumber;
                        successCount += cloudFile.getSize();
                    } else {
                        failCount += cloudFile.getSize();
                    }

                    if (null != stat) {
                        stat.score(cloudFile, code_);
                    }
                }
            }

            ts.setStartTime(successCount); // 更新成功总量
            ts.setEndTime(failCount); // 更新失败总量
            ts.setSuccessCount(ts.getRetryCount() + successNumber); // 更新成功数量
            // The failure count grows by the list size minus the successes, so null entries count
            // as failures here. For example, with three entries where one is null, one returns 0
            // and one returns nonzero, the result is 1 success and 2 failures.
            ts.setState(ts.getSuccessCount() + file.size() - successNumber); // 更新失败数量
        } else {
            long failCount = ts.getEndTime();

            for (final Entry cloudFile : file) {
                if (null != cloudFile) {
                    // Every non-null entry adds its size to the failure bytes and is scored with
                    // the batch code.
                    failCount += cloudFile.getSize(); // 更新失败总量

                    if (null != stat) {
                        stat.score(cloudFile, retcode);
                    }

                }
            }

            ts.setEndTime(failCount); // 更新失败总量
            // Here the whole list length is added as failures, again including null entries.
            ts.setState(ts.getSuccessCount() + file.size()); // 更新失败数量
        }

        ts.setRetryCount(retcode); // 最后一个任务的错误码应该是最近的错误码
    }

}
