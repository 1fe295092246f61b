/*
 * Fetches stored pictures back from a server and writes them to local paths. Each public download
 * method first posts a signed form listing file md5 values to the download endpoint. It then reads
 * the JSON reply for per-picture URLs and a secure key, fetches those URLs, and writes the bytes
 * locally, decrypting them where required. Thumbnail and original downloads run on the caller's
 * thread through downloadWithRetry or downloadWithListener, which also fill in and report timing
 * statistics. Batch downloads hand each picture to a TransferController session and block on
 * waitLock until the TransferListener has removed every entry from pendingTasks.
 */
package com.drarivik.kbackup.net;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.FileOps;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.PictureRestoreFailReport;
import com.drarivik.kbackup.BmKInfoc.S3ResultData;
import com.drarivik.kbackup.BmKInfoc.S3ResultReporter;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.listener.ProgressListener;
import com.drarivik.kbackup.net.transfer2.TransferController;
import com.drarivik.kbackup.net.transfer2.TransferFactory;
import com.drarivik.kbackup.net.transfer2.TransferListener;
import com.drarivik.kbackup.net.d.task.BlockInfo;
import com.drarivik.kbackup.net.d.task.TaskInfo;
import com.drarivik.kbackup.utils.AesFileCrypto;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片恢复的http操作（恢复概略图、恢复大图）。结果通过Listener通知调用者。
 */
public final class PictureRestoreTransfer {

    /**
     * Every public download method posts its md5 list to this endpoint; the URLs of the actual
     * files come back in the reply.
     */
    private static final String DOWNLOAD_URL = HttpClient2.BASE_URL + "/picture/download";
    /**
     * Set by cancel and cleared by resume. Download threads read it between network steps, so a
     * cancel takes effect at the next check rather than in the middle of a request.
     */
    private boolean cancelled = false;
    /**
     * Created in the constructor. The listing posts check it for null and fall back to error -1.
     */
    private HttpClient2 httpClient = null;
    /**
     * Supplies the token and account name that go into every form and into the checksum input.
     */
    private UserInfo session = null;
    /**
     * Error counters of the current batch. downloadBatch stores them before each session starts so
     * that onResult can add to them; the field is null until the first batch session.
     */
    Map<String, Integer> errorCounts = null;

    private S3ResultReporter infocStatFactory = S3ResultReporter.getInstance();

    /**
     * Held for the whole of downloadBatch, including its wait, so two batches never share
     * pendingTasks, successCount or errorCounts at the same time.
     */
    private Object mapLock = new Object();

    /**
     * Runs the per-picture batch transfers. Its getSession returns a TaskInfo that downloadBatch
     * fills in before calling startSession.
     */
    private TransferController transferManager;
    /**
     * The batch thread waits on this lock. It is notified by onBlockStatus when pendingTasks
     * becomes empty, and by cancel.
     */
    Object waitLock = new Object();
    /**
     * Holds entries for batch transfers that have started but not finished, matched by the task id
     * from startSession. The list also serves as its own lock.
     */
    ArrayList<PictureEntry> pendingTasks = new ArrayList<PictureEntry>();
    /**
     * Counts batch pictures that finished with status 4. It is reset for each batch and compared
     * with the request size at the end.
     */
    int successCount = 0;

    /**
     * Callbacks from the transfer controller. Each one finds its PictureEntry in pendingTasks by
     * task index.
     */
    private TransferListener taskListener = new TransferListener() {

        @Override
        public void onTaskStatus(int index) {
            // The scan has no break, so if two entries share an index the last one wins. The
            // caller's listener is invoked while the pendingTasks lock is held.
            PictureEntry entry = null;
            synchronized (pendingTasks) {
                for (PictureEntry e : pendingTasks) {
                    if (e.index == index) {
                        entry = e;
                    }
                }
                if (entry != null && entry.task != null) {
                    entry.task.onPictureDone(entry.picture);
                }
            }
        }

        @Override
        public void onBlockStatus(int index, int status) {
            // The entry is removed on its first match, so each transfer reports its result once.
            // The listener is called after the lock is released.
            PictureEntry entry = null;
            synchronized (pendingTasks) {
                for (PictureEntry e : pendingTasks) {
                    if (e.index == index) {
                        entry = e;
                        break;
                    }
                }
                if (entry != null) {
                    pendingTasks.remove(entry);

                }
            }
            if (entry != null) {
                // 4表示下载完成
                if (status == 4) {
                    // On success, the local path is stored as the picture's hash value before
                    // result 0 is reported. successCount only grows when a listener is attached.
                    if (entry.task != null) {
                        entry.picture.setHashValue(entry.path);
                        successCount++;
                        entry.task.onPictureResult(entry.picture, 0);
                    }
                } else {
                    // Any status other than 4 reports -1 for that picture.
                    if (entry.task != null) {
                        entry.task.onPictureResult(entry.picture, -1);
                    }
                }
            }
            // When the last pending entry is removed, the waiting batch thread is woken. For
            // example, with three pictures the third onBlockStatus call sees size 0 and notifies.
            synchronized (pendingTasks) {
                if (pendingTasks.size() == 0) {
                    synchronized (waitLock) {
                        waitLock.notify();
                    }
                }
            }
        }

        @Override
        public void onProgress(int index, long curr, long total) {
            PictureEntry entry = null;
            synchronized (pendingTasks) {
                for (PictureEntry e : pendingTasks) {
                    if (e.index == index) {
                        entry = e;
                    }
                }
                // Progress is forwarded only for entries still pending; a transfer already removed
                // by onBlockStatus gets no further progress calls.
                if (entry != null && entry.task != null) {
                    entry.task.onPictureProgress(entry.picture, curr, total);
                }
            }

        }

        @Override
        public int onResult(int index, int retCode) {
            // Counts the error under 700000 plus retCode; for example, retCode 5 becomes key
            // "700005". Counting is skipped until a batch has set errorCounts. The error is also
            // logged and reported, and 0 is returned to the controller.
            if (errorCounts != null) {
                BackupPicture.addCount(errorCounts, String.valueOf(700000 + retCode), 1);
            }
            KLog.error(KLogFeature.restore, "图片下载任务出错, 错误码:" + retCode);
            PictureRestoreFailReport reporter = new PictureRestoreFailReport();
            int errorType = 10008; // 图片下载失败
            String msg1 = "下载过程中出错";
            String msg2 = "错误码:" + retCode;
            reporter.reportPictureFail(errorType, msg1, msg2);
            return 0;
        }

    };

    /**
     * Each instance creates its own HTTP client and transfer controller. The user session comes
     * from UserInfo.getInstance.
     */
    public PictureRestoreTransfer(Context context) {
        httpClient = new HttpClient2();
        session = UserInfo.getInstance(context);
        transferManager = TransferFactory.createFileTransfer(context);
    }

    /**
     * Only clears the flag; downloads that were already abandoned are not restarted.
     */
    public int resume() {
        cancelled = false;
        return 0;
    }

    /**
     * Sets the flag and wakes any batch thread waiting on waitLock, so downloadBatch can go on to
     * compute its result. HTTP calls already in progress run until their next cancel check.
     */
    public int cancel() {
        cancelled = true;
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
        transferManager.getState();
        return 0;
    }

    /**
     * 下载指定图片的缩略图
     * 
     * @param picture
     *            要下载的图片
     * @param type
     *            要下载图片的分辨率
     */
    public int downloadThumbnail(Picture picture, KPictureDef.ThumbnailType type) throws IOException {
        // Returns 0 when the file is written and -1 for local failures or a cancel. A post result
        // other than 200 is returned unchanged, and a parse failure returns 200. Any other
        // positive code is mapped to -16000 minus that code.
        int errorid = -1;

        String user = session.getToken();
        String key = session.getAccountName();
        String date = Long.toString(System.currentTimeMillis());

        // The picture's file name serves as the md5 that the server looks up; an empty name means
        // there is nothing to request.
        String md5 = picture.getFileName();

        if (TextUtils.isEmpty(md5)) {
            return errorid;
        }

        // 拼参数，第一个参数保证是数组，JSON格式
        JSONArray array = new JSONArray();
        array.put(md5);

        if (array.length() == 0)
            return errorid;
        String list = array.toString();
        List<BasicNameValuePair> posts = new ArrayList<BasicNameValuePair>();
        posts.add(new BasicNameValuePair("list", list));
        posts.add(new BasicNameValuePair("user", key));
        posts.add(new BasicNameValuePair("token", user));
        posts.add(new BasicNameValuePair("cnl", "1"));
        posts.add(new BasicNameValuePair("tstamp", date));

        // The vc checksum covers list, account name, token, a fixed string and timestamp in that
        // order. It must be built from exactly the values posted in the form above.
        String src = list + key + user + "VC_SALT_PLACEHOLDER" + date;
        long checksum = DeviceUtils.checksum(src.getBytes());

        posts.add(new BasicNameValuePair("vc", Long.toString(checksum)));

        // Last cancel check before any network traffic.
        if (Thread.currentThread().isInterrupted() || cancelled) {
            // cancel sync progress
            return errorid;
        }

        HttpResponse2 response = new HttpResponse2();
        errorid = -1;
        if (httpClient != null) {
            // Only a result of 200 goes on to parsing; anything else is returned as it stands.
            errorid = httpClient.postForm(DOWNLOAD_URL, posts, response);
        }
        if (errorid == 200) {
            String postResult;
            String secureKey = "";
            boolean needReEncrypt = false;
            byte[] raw = response.getBody();
            // A 200 reply with an empty body skips parsing and the mapping below, so 200 itself is
            // returned.
            if (raw != null && raw.length > 0) {
                postResult = DeviceUtils.decodeString(raw, "UTF-8"); // 以确保汉字能正确
                try {
                    JSONObject obj = new JSONObject(postResult);
                    // The server's error field must be 0 to continue. A positive value falls
                    // through to the -16000 mapping, so error 3 becomes -16003.
                    errorid = obj.getInt("error");
                    if ((errorid == 0) && !cancelled) {
                        // Without secure_key the key stays empty.
                        if (obj.has("secure_key")) {
                            secureKey = obj.getString("secure_key");
                        } // fi

                        JSONArray data = null;
                        if (obj.has("data")) {
                            data = (JSONArray) obj.get("data");
                        }
                        if (data != null && data.length() > 0) {

                            // 根据ThumbnailType得到服务端返回的下载url
                            needReEncrypt = type.isCacheable();
                            JSONObject object = (JSONObject) data.get(0);
                            String url;
                            String dest;
                            // Middle reads turl_2 and small reads turl_1, each falling back to
                            // url. Any other type reads url and writes to the path held in the
                            // picture's hash value.
                            if (type.getCode() == KPictureDef.ThumbnailType.middle.getCode()) {
                                url = object.optString("turl_2", null);
                                if (url == null) {
                                    url = object.optString("url", null);
                                    needReEncrypt = KPictureDef.ThumbnailType.original.isCacheable();
                                    dest = picture.getBigPath();
                                } else {
                                    dest = picture.getBigPath();
                                }
                            } else if (type.getCode() == KPictureDef.ThumbnailType.small.getCode()) {
                                url = object.optString("turl_1", null);
                                if (url == null) {
                                    url = object.optString("url", null);
                                    needReEncrypt = KPictureDef.ThumbnailType.original.isCacheable();
                                    dest = picture.getCachedPath();
                                } else {
                                    dest = picture.getCachedPath();
                                }
                            } else {
                                url = object.getString("url");
                                dest = picture.getHashValue();
                            }

                            // Makes up to three GETs; only retryable failure codes cause another
                            // attempt.
                            errorid = downloadWithRetry(url, response);

                            if (errorid == 200) {
                                byte[] content = response.getBody();
                                if (content != null) {
                                    // When needReEncrypt is set, the bytes are passed through
                                    // AesFileCrypto.writeDecryptedFile with the secure key;
                                    // otherwise they are written exactly as received.
                                    boolean success = needReEncrypt ? AesFileCrypto.writeDecryptedFile(secureKey,
                                            content, dest) : FileOps.writeBytes(dest, content);
                                    // A null body leaves errorid at 200, which the mapping below
                                    // turns into -16200.
                                    errorid = success ? 0 : -1;
                                }
                            }
                        } else {
                            // 没有data时按post的状态码报错
                            errorid = 200;
                        } // fi
                    } // fi
                } catch (JSONException e) {
                    // A malformed reply returns 200 without mapping, which is distinct from the
                    // success value 0.
                    KLog.error(KLogFeature.restore, "PictureBackupTransfer.formatResult:" + e.getMessage());
                    // 解析失败时返回post的状态码
                    return 200;
                }
                // Keeps positive codes apart from 0 and from raw post results. For example, a 404
                // from the file GET becomes -16404, and a reply without data becomes -16200.
                if (errorid > 0) {
                    errorid = -16000 - errorid;
                }
            }
        }
        return errorid;
    }

    /**
     * 下载单张图片（由于是单张则直接通知结果，不用回调函数）
     * 
     * @param picture
     *            要下载的图片
     * @param listener
     *            下载进度的监听器
     */
    public int downloadOriginal(Picture picture, ProgressListener listener) throws IOException {
        // Uses the same return codes as downloadThumbnail, except that every failure branch is
        // also logged.
        int errorid = -1;

        String user = session.getToken();
        String key = session.getAccountName();
        String date = Long.toString(System.currentTimeMillis());

        // The request is built and signed in the same way as in downloadThumbnail, with a single
        // md5 in the list.
        String md5 = picture.getFileName();

        if (TextUtils.isEmpty(md5)) {
            KLog.error(KLogFeature.restore, "[下载单张图片] 图片md5为空");
            return errorid;
        }

        // 拼参数，第一个参数保证是数组，JSON格式
        JSONArray array = new JSONArray();
        array.put(md5);

        if (array.length() == 0)
            return errorid;
        String list = array.toString();
        List<BasicNameValuePair> posts = new ArrayList<BasicNameValuePair>();
        posts.add(new BasicNameValuePair("list", list));
        posts.add(new BasicNameValuePair("user", key));
        posts.add(new BasicNameValuePair("token", user));
        posts.add(new BasicNameValuePair("cnl", "1"));
        posts.add(new BasicNameValuePair("tstamp", date));

        String src = list + key + user + "VC_SALT_PLACEHOLDER" + date;
        long checksum = DeviceUtils.checksum(src.getBytes());

        posts.add(new BasicNameValuePair("vc", Long.toString(checksum)));

        if (Thread.currentThread().isInterrupted() || cancelled) {
            // cancel sync progress
            return errorid;
        }

        HttpResponse2 response = new HttpResponse2();

        if (httpClient != null) {
            // Only a result of 200 goes on to parsing; any other result is logged and returned
            // unchanged.
            errorid = httpClient.postForm(DOWNLOAD_URL, posts, response);
        } else {
            errorid = -1;
        }

        if (errorid == 200) {
            String postResult;
            String secureKey = "";
            byte[] raw = response.getBody();
            if (raw != null && raw.length > 0) {
                postResult = DeviceUtils.decodeString(raw, "UTF-8"); // 以确保汉字能正确
                try {
                    JSONObject obj = new JSONObject(postResult);
                    errorid = obj.getInt("error");
                    if ((errorid == 0) && !cancelled) {
                        if (obj.has("secure_key")) {
                            secureKey = obj.getString("secure_key");
                        } // fi

                        JSONArray data = null;
                        if (obj.has("data")) {
                            data = (JSONArray) obj.get("data");
                        } // fi
                        // Only the first data entry's url is used. The content is always passed
                        // through writeDecryptedFile with the secure key into the picture's file
                        // path.
                        if (data != null && data.length() > 0) {
                            JSONObject object = (JSONObject) data.get(0);
                            String url = object.getString("url");
                            String dest = picture.getFilePath();

                            // Makes a single attempt and reports download progress to the caller's
                            // listener.
                            errorid = downloadWithListener(url, response, listener);

                            if (errorid == 200) {
                                byte[] content = response.getBody();
                                if (content != null) {
                                    boolean success = AesFileCrypto.writeDecryptedFile(secureKey, content, dest);
                                    errorid = success ? 0 : -1;
                                }
                            } else {
                                KLog.error(KLogFeature.restore, "[下载单张图片] postDatas出错[response], 错误码:" + errorid);
                            }
                        } else {
                            // 没有data时按post的状态码报错
                            errorid = 200;
                        } // fi
                    } else {
                        KLog.error(KLogFeature.restore, "[下载单张图片] s3通信失败, 错误码:" + errorid);
                    } // fi
                } catch (JSONException e) {
                    KLog.error(KLogFeature.restore, "PictureBackupTransfer.formatResult:" + e.getMessage());
                    // 解析失败时返回post的状态码
                    return 200;
                }
                // Applies the same mapping as downloadThumbnail; for example, server error 7
                // becomes -16007.
                if (errorid > 0) {
                    errorid = -16000 - errorid;
                }
            }
        } else {
            KLog.error(KLogFeature.restore, "[下载单张图片] postDatas出错[post], 错误码:" + errorid);
        }
        return errorid;
    }

    /**
     * 下载一组图片
     * 
     * @param params
     *            key为图片在本地的路径，value为图片
     * @param listener
     *            回调函数的实例，具体什么时候什么情况调用见接口函数各自的解释
     * @param errorCounts
     *            错误码的计数
     */
    public int downloadBatch(Map<String, Picture> params, PictureTransferListener listener,
            Map<String, Integer> errorCounts) throws IOException {
        // Only set on paths that reach the end of the method; the early exits return directly.
        int ret;
        // A second batch call blocks here until the first returns, which includes the first call's
        // wait for its transfers.
        synchronized (mapLock) {
            if ((params == null) || params.isEmpty() || cancelled) {
                return -1;
            }

            String user = session.getToken();
            String key = session.getAccountName();
            String date = Long.toString(System.currentTimeMillis());

            // 将需要下载的图片的md5列表封装到一个json格式的list参数中
            JSONArray array = new JSONArray();
            Map<String, Picture> targets = new HashMap<String, Picture>(params.size());
            // Pictures with an empty md5 are reported but stay in params, so the later loop fails
            // them and successCount cannot reach params.size(). Two pictures with the same md5
            // share one targets entry.
            for (Map.Entry<String, Picture> entry : params.entrySet()) {
                Picture picture = entry.getValue();
                if (!StringUtils.isEmpty(picture.getFileName())) {
                    targets.put(picture.getFileName(), picture);
                    array.put(picture.getFileName());
                } else {
                    KLog.error(KLogFeature.restore, "图片md5为空,path:" + picture.getHashValue());
                    PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                    int errorType = 10001; // 图片md5为空
                    String msg1 = "图片md5为null, key:" + picture.getParentName() + "account:" + key;
                    String msg2 = picture.getHashValue() + " size:" + picture.getFileSize();
                    reporter.reportPictureFail(errorType, msg1, msg2);
                }
            }

            // If every md5 is empty, nothing is posted and -1 is returned.
            if (targets.isEmpty()) {
                return -1;
            }
            if (array.length() == 0)
                return -1;
            String postString = array.toString();
            List<BasicNameValuePair> posts = new ArrayList<BasicNameValuePair>();
            posts.add(new BasicNameValuePair("list", postString));
            posts.add(new BasicNameValuePair("user", key));
            posts.add(new BasicNameValuePair("token", user));
            posts.add(new BasicNameValuePair("cnl", "1"));
            posts.add(new BasicNameValuePair("tstamp", date));

            // The checksum is built in the same order as in the single-picture methods, over the
            // full md5 list.
            String src = postString + key + user + "VC_SALT_PLACEHOLDER" + date;
            long checksum = DeviceUtils.checksum(src.getBytes());

            posts.add(new BasicNameValuePair("vc", Long.toString(checksum)));

            if (cancelled) {
                return -1;
            }
            // An interrupt is reported as its own failure type; a cancel returns silently.
            if (Thread.currentThread().isInterrupted()) {
                PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                reporter.reportPictureFail(10002, "线程中断", "");
                KLog.error(KLogFeature.restore, "图片还原出错: Thread.currentThread().isInterrupted()");
                return -1;
            }

            // 部分错误码重试，最多3次
            int errorid = 0;
            int tryCount = 0;
            byte[] raw = null;
            // Posts at most three times, repeating only after -6, -7 or -8. For example, -7 three
            // times gives three posts and leaves errorid at -7. A null client leaves errorid at 0
            // and ends the loop.
            while (true) {
                tryCount++;
                HttpResponse2 response = new HttpResponse2();
                if (httpClient != null) {
                    errorid = httpClient.postForm(DOWNLOAD_URL, posts, response);
                    if (errorid == 200) {
                        raw = response.getBody();
                        break;
                    }
                }
                boolean needRetry = false;
                if (tryCount < 3) {
                    switch (errorid) {
                        case -8:
                        case -7:
                        case -6:
                            needRetry = true;
                            break;
                        default:
                            break;
                    }
                }

                if (!needRetry) {
                    break;
                }
            }

            // A cancel that arrives after the post returns -1 without a failure report.
            if (errorid != 200 || cancelled) {

                KLog.error(KLogFeature.restore, "还原图片，pastDatas出错[post], 错误码:" + errorid);

                if (!cancelled) {
                    PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                    int errorType = 10005; // pastDatas出错[post]
                    String msg1 = "pastDatas出错[post]";
                    String msg2 = "错误码:" + errorid;
                    reporter.reportPictureFail(errorType, msg1, msg2);
                }
                return -1;
            }

            String postResult;
            // A reply with an empty body makes the batch fail with -1.
            if (raw != null && raw.length > 0) {
                postResult = DeviceUtils.decodeString(raw, "UTF-8"); // 以确保汉字能正确
                try {
                    JSONObject obj = new JSONObject(postResult);
                    errorid = obj.getInt("error");
                    if (errorid == 0) {
                        // Unlike the single-picture methods, this getString throws when secure_key
                        // is missing, so the reply is handled by the JSONException path and
                        // returns -1.
                        String secureKey = obj.getString("secure_key");

                        JSONArray data = null;
                        if (obj.has("data")) {
                            data = (JSONArray) obj.get("data");
                        } // fi
                        if (data != null && data.length() > 0) {
                            // 解析返回结果，将采集到的url附加到图片中
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = (JSONObject) data.get(i);
                                String md5 = item.getString("md5");
                                Picture mapValue = targets.get(md5);
                                if (mapValue == null) {
                                    String errormsg = "云端图片信息为空 md5:" + md5;
                                    KLog.error(KLogFeature.restore, errormsg);
                                    PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                                    int errorType = 10004; // 云端图片信息为空
                                    reporter.reportPictureFail(errorType, "云端图片信息为空", md5);
                                    continue;
                                }

                                String url = item.optString("url", null);
                                String urlMiddle = item.optString("turl_2", null);
                                String urlSmall = item.optString("turl_1", null);

                                mapValue.setThumbName(url);
                                mapValue.setTitleText(urlMiddle);
                                mapValue.setHashKey(urlSmall);

                                if ((url == null) || (urlMiddle == null) || (urlSmall == null)) {
                                    KLog.error(KLogFeature.restore, "有url为空的情况, url:" + url + " urlMiddle:" + urlMiddle
                                            + " urlSmall" + urlSmall);
                                }
                            } // rof

                            Set<Map.Entry<String, Picture>> entries = params.entrySet();

                            // Reset before any session starts, because callbacks may arrive as
                            // soon as the first session is started.
                            successCount = 0;

                            // 下载采集到的url所对应的图片
                            synchronized (pendingTasks) {
                                pendingTasks.clear();
                            }

                            for (Map.Entry<String, Picture> entry : entries) {
                                // A cancel between pictures returns -1 at once, without waiting
                                // for sessions already started.
                                if (cancelled) {
                                    return -1;
                                }
                                Picture picture = entry.getValue();
                                String thumbName = picture.getFileName();

                                String url = null;

                                // The URL comes from the targets picture filled in by the reply
                                // loop, looked up by md5.
                                Picture mapItem = (Picture) targets.get(thumbName);

                                if (null != mapItem) {
                                    url = mapItem.getThumbName();
                                }
                                // A picture without a URL is counted under "60001" in the caller's
                                // errorCounts and reported, and its listener gets -1 at once; no
                                // session is started for it.
                                if (TextUtils.isEmpty(url)) {
                                    // 没有md5的图片不在targets中，此时用原图片上报
                                    Picture reported = (null != mapItem) ? mapItem : picture;
                                    KLog.error(KLogFeature.restore, "图片的下载的url为空,md5:" + thumbName + " key:"
                                            + reported.getParentName());
                                    BackupPicture.addCount(errorCounts, "60001", 1);
                                    PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                                    int errorType = 10003; // 下载的url为空
                                    String msg1 = "下载的url为空, md5:" + thumbName + " key:" + reported.getParentName()
                                            + "acconut:" + key;
                                    String msg2 = reported.getHashValue() + " size:" + reported.getFileSize();
                                    reporter.reportPictureFail(errorType, msg1, msg2);
                                    listener.onPictureResult(picture, -1);
                                    continue;
                                }
                                picture.setThumbName(url);

                                // key is path
                                String path = entry.getKey();

                                // Each session's TaskInfo carries the md5, size, destination path,
                                // secure key and algorType 1, plus exactly one block.
                                TaskInfo taskInfo = (TaskInfo) transferManager.getSession();
                                taskInfo.fileMd5 = picture.getFileName();
                                taskInfo.fileSize = picture.getFileSize();
                                taskInfo.fileSrc = path;
                                taskInfo.secKey = secureKey;
                                taskInfo.algorType = 1;

                                BlockInfo blockInfo = new BlockInfo();
                                String urlOriginal = picture.getThumbName();
                                String urlSmall2 = picture.getSmallName();
                                // The block lists the original url first, then the picture's small
                                // name, with offset 0 and size -1.
                                blockInfo.urls = new String[] {urlOriginal, urlSmall2};
                                blockInfo.offset = 0L;
                                blockInfo.size = -1L;

                                taskInfo.blocks.add(blockInfo);

                                // Stored before startSession so that onResult can count errors for
                                // this batch.
                                this.errorCounts = errorCounts;
                                // The transfer's callbacks run under its lock, so holding it here
                                // keeps them waiting until the entry has been added.
                                synchronized (transferManager) {
                                // A session that returns -1 adds no entry and sends no listener
                                // result, so the picture fails only through the successCount
                                // comparison.
                                int taskId = transferManager.startSession(taskInfo, taskListener);
                                if (taskId != -1) {

                                    // Links the task id to the path, listener and picture that the
                                    // callbacks need.
                                    PictureEntry pictureEntry = new PictureEntry(this, (byte) 0);
                                    pictureEntry.path = path;
                                    pictureEntry.index = taskId;
                                    pictureEntry.task = listener;
                                    pictureEntry.picture = picture;

                                    synchronized (pendingTasks) {
                                        pendingTasks.add(pictureEntry);
                                    }
                                }
                                }

                            } // rof
                            // The size is read without the lock, so the logged count is only
                            // approximate.
                            KLog.debug(KLogFeature.restore, "wait " + pendingTasks.size());
                            synchronized (waitLock) {
                                try {
                                    // Skips the wait when every transfer has already finished or
                                    // the batch was cancelled. A single wait with no loop returns
                                    // on the first notify, whether it comes from onBlockStatus or
                                    // from cancel.
                                    if (pendingTasks.size() > 0 && !cancelled) {
                                        waitLock.wait();
                                    }
                                } catch (InterruptedException e) {
                                    // An interrupt ends the wait; the result is then decided by
                                    // successCount.
                                    KLog.logThrowable("Interrupted", e);
                                }
                            }

                            // The batch succeeds only if every entry in params finished with
                            // status 4. For example, five pictures with one missing URL give 4 ≠
                            // 5, so the result is -1 even though four files were saved.
                            if (successCount == params.size()) {
                                ret = 0;
                            } else {
                                KLog.error(KLogFeature.restore, new StringBuilder("图片下载失败,错误码:")
                                        .append(-1).toString());
                                ret = -1;
                            }
                        } else {
                            // A reply with no data entries is reported with the account, timestamp
                            // and the md5 list that was posted.
                            KLog.error(KLogFeature.restore, "还原图片，pastDatas出错[response], data 为 null");
                            PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                            int errorType = 10007; // pastDatas返回结果中data为空
                            String msg1 = "pastDatas出错[response], account:" + key + "tstamp:" + date;
                            String msg2 = "data内容为空," + postString;
                            reporter.reportPictureFail(errorType, msg1, msg2);
                            return -1;
                        } // fi
                    } else {
                        // A positive server error becomes -15999; zero or negative values pass
                        // through, so -3 stays -3.
                        if (errorid > 0) {
                            KLog.error(KLogFeature.restore, "还原图片，pastDatas出错[response], 错误码:" + errorid);
                            errorid = -15999;
                        }
                        PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                        int errorType = 10006; // pastDatas出错[response]
                        String msg1 = "pastDatas出错[response]";
                        String msg2 = "错误码:" + errorid;
                        reporter.reportPictureFail(errorType, msg1, msg2);
                        return errorid;
                    } // fi
                } catch (JSONException e) {
                    // A malformed reply or item gives -1. Sessions already started are not waited
                    // for on this path.
                    KLog.error(KLogFeature.restore, "PictureBackupTransfer.formatResult:" + e.getMessage());
                    ret = -1;
                }
            } else {
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Makes up to three GETs while not cancelled, retrying only on -2, -5, -6, -7 or -8. Any other
     * result, including 200, sets i to 3 to leave the loop. For example, -6 followed by 200 makes
     * two attempts and returns 200.
     */
    private int downloadWithRetry(String url, HttpResponse2 response) {
        int image = -1;
        S3ResultData data = new S3ResultData();
        initStat(data);
        long time = System.currentTimeMillis();

        for (int i = 0; (i < 3) && !cancelled; ++i) {
            long start = System.currentTimeMillis();
            image = httpClient.get(url, response);
            // Each attempt's time and code go into the statistics slot for index i.
            recordAttempt(i, start, image, data);
            switch (image) {
                case -2:
                case -6:
                case -5:
                case -8:
                case -7:
                    break;
                default:
                    i = 3;
                    break;
            }
        }
        // Statistics are reported even after a cancel. A cancel before the first attempt returns
        // -1 without making any request.
        finishStat(url, image, response.getBody(), time, data);
        return image;
    }

    /**
     * The loop bound of 1 allows at most one attempt, which is recorded in the first slot,
     * whatever code the GET returns.
     */
    private int downloadWithListener(String url, HttpResponse2 response, ProgressListener listener) {
        int image = -1;
        S3ResultData data = new S3ResultData();
        initStat(data);
        long time = System.currentTimeMillis();
        for (int i = 0; (i < 1) && !cancelled; ++i) {
            long start = System.currentTimeMillis();

            image = httpClient.getWithProgress(url, response, listener);
            recordAttempt(0, start, image, data);
            switch (image) {
                case -2:
                case -6:
                case -5:
                case -8:
                case -7:
                    break;
                default:
                    i = 3;
                    break;
            }
        }
        finishStat(url, image, response.getBody(), time, data);
        return image;
    }

    /**
     * Sets the fields shared by every statistics record sent from this class.
     */
    private void initStat(S3ResultData data) {
        data.setTransType((byte) 1);
        data.setDataType((byte) 8);
        data.setAccountName(session.getAccountName());
    }

    /**
     * Converts the code for statistics: 200 becomes 0, any other positive code becomes -16000
     * minus that code, and negatives stay as they are; for example, 503 becomes -16503. Only
     * attempt indexes 0 to 2 are stored.
     */
    private static void recordAttempt(int i, long start, int image, S3ResultData data) {
        if (image == 200) {
            image = 0;
        } else if (image > 0) {
            image = -16000 - image;
        } // fi

        switch (i) {
            case 0:
                data.setS31Time((int) (System.currentTimeMillis() - start));
                data.setS31Retcode(image);
                break;

            case 1:
                data.setS32Time((int) (System.currentTimeMillis() - start));
                data.setS32Retcode(image);
                break;

            case 2:
                data.setS33Time((int) (System.currentTimeMillis() - start));
                data.setS33Retcode(image);
                break;

            default:
                break;
        }
    }

    /**
     * Applies the same conversion as recordAttempt. Total time runs from before the first attempt.
     */
    private void finishStat(String url, int image, byte[] response, long time, S3ResultData data) {
        if (image == 200) {
            image = 0;
        } else if (image > 0) {
            image = -16000 - image;
        } // fi

        // The attached size is the body length, recorded only when the download succeeded.
        long uploadSize = 0;
        if (image == 0 && response != null) {
            uploadSize = response.length;
        } // fi
        data.setTotalTime((int) (System.currentTimeMillis() - time));
        data.setUrlCreateInfo(url);
        data.setRetcode(image);
        data.setAttachSize(uploadSize);
        // Sends the finished record to the shared reporter obtained from
        // S3ResultReporter.getInstance.
        infocStatFactory.reportS3Result(data);
    }
}
