/*
 * Client for the store and meta servers that uploads a local file with metadata, downloads a file
 * and its metadata, lists remote files and deletes remote keys. Each public operation checks the
 * payload type and required fields of its request and checks the four identity values given
 * through the chained setters. It then builds a signed parameter map from those values plus the
 * device xid and sends it through the one shared HttpClient2. Finally it turns the status and JSON
 * body into an int code. Invalid input gives -14, a request already finished before sending gives
 * -15, and non-zero statuses pass through mapServerCode.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.bean.ChunkGroup;
import com.drarivik.kbackup.net.bean.FileChunk;
import com.drarivik.kbackup.net.bean.KeyedItem;
import com.drarivik.kbackup.net.bean.PathGroup;
import com.drarivik.kbackup.net.bean.SizedItem;
import com.drarivik.kbackup.net.bean.TaskRecord;
import com.drarivik.kbackup.net.bean.UploadBlock;
import com.drarivik.kbackup.net.bean.UploadParams;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.user.core.net.http.HttpMethodName;
import com.drarivik.kbackup.net.request.RangedRequest;
import com.drarivik.kbackup.net.request.Request;
import com.drarivik.kbackup.net.request.TaggedRequest;
import com.drarivik.kbackup.net.request.body.PlainFileInputStream;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据的上传、下载等操作需要使用的客户端。
 */
public final class FileTransferClient {
    // 上传文件的url
    private static final String filePutUrl = HttpClient2.STORE_SERVER + "/v2/file/put";
    // 下载文件的url
    private static final String fileGetUrl = HttpClient2.STORE_SERVER + "/v2/file/get";
    // 获取文件列表的url
    private static final String fileListUrl = HttpClient2.META_SERVER + "/v2/file/list";
    // 获取缩略图的Url
    private static final String fileThumbnailUrl = HttpClient2.STORE_SERVER + "/v2/file/thumbnail";
    // 删除文件的url
    private static final String fileDeleteUrl = HttpClient2.META_SERVER + "/v2/file/delete";
    // 上传描述信息的url
    private static final String descPutUrl = HttpClient2.META_SERVER + "/v2/desc/put";
    // 获取描述信息的url
    private static final String descGetUrl = HttpClient2.META_SERVER + "/v2/desc/get";
    // 获取描述信息列表的url
    private static final String descListUrl = HttpClient2.META_SERVER + "/v2/desc/list";
    // 删除描述信息的url
    private static final String descDeleteUrl = HttpClient2.META_SERVER + "/v2/desc/delete";

    // 上传Kv的url
    private static final String kvPutUrl = HttpClient2.META_SERVER + "/v2/kv/put";
    // 获取Kv的url
    private static final String kvGetUrl = HttpClient2.META_SERVER + "/v2/kv/get";
    // 删除Kv的url
    private static final String kvDeleteUrl = HttpClient2.META_SERVER + "/v2/kv/delete";

    // 分片上传的地址
    public static final String chunkUploadIdUrl = HttpClient2.STORE_SERVER + "/v2/file/chunk_uploadid";
    // 分片上传的地址
    public static final String chunkUploadUrl = HttpClient2.STORE_SERVER + "/v2/file/chunk_upload";

    // 将上传的分片在服务器上进行合并
    public static final String chunkCommitUrl = HttpClient2.STORE_SERVER + "/v2/file/chunk_commit";

    /**
     * Created once in the constructor and used by every operation of this client; cancelAll
     * cancels through this same instance.
     */
    private HttpClient2 netUtils = null;// 进行网络访问的对象
    private Context appContext;
    /**
     * Identity values supplied by the setters below; every public operation requires all four to
     * be non-empty and otherwise returns -14 without sending a request.
     */
    private String userName;
    private String token;
    private String channel;
    private String signKey;

    /**
     * 构造方法。
     * 
     * @param context
     *            运行环境的上下文。
     */
    public FileTransferClient(Context context) {
        super();
        this.netUtils = new HttpClient2();
        this.appContext = context;
    }

    /**
     * Each setter returns this so calls chain, e.g. new
     * FileTransferClient(ctx).setUserName(u).setToken(t).setChannel(c).setSignKey(k).
     */
    public final FileTransferClient setUserName(String value) {
        this.userName = value;
        return this;
    }

    public final FileTransferClient setToken(String value) {
        this.token = value;
        return this;
    }

    public final FileTransferClient setChannel(String value) {
        this.channel = value;
        return this;
    }

    public final FileTransferClient setSignKey(String value) {
        this.signKey = value;
        return this;
    }

    private boolean hasRequiredParams() {
        // True only when userName, token, channel and signKey are all non-null and non-empty;
        // TextUtils.isEmpty treats null and an empty string alike.
        return !(TextUtils.isEmpty(userName) || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(channel) || TextUtils.isEmpty(signKey));
    }

    /**
     * @return 恒为0
     */
    public final int cancelAll() {
        // Works on this client's own HttpClient2 instance, whereas reset calls a static method on
        // the HttpClient2 class.
        netUtils.cancelAll();
        return 0;
    }

    /**
     * @return 恒为0
     */
    public final int reset() {
        // Static call, so it is not tied to the netUtils instance held by this client.
        HttpClient2.cancelCallbackRequests();
        return 0;
    }

    // 文件备份
    public final int backupFileAndDesc(TaggedRequest<UploadParams> request) {
        // getResult is typed as KeyedItem, so the payload type is checked before the cast; a null
        // result also fails instanceof and returns -14.
        KeyedItem baseParam = request.getResult();
        if (!(baseParam instanceof UploadParams)) {
            KLog.error(KLogFeature.openapi, "backupFileAndDesc baseParam error");
            return -14;
        }

        UploadParams requestParams = (UploadParams) baseParam;
        // A size of 0 is rejected, so a file must report a non-zero size to be uploaded; key,
        // upload key, md5 and md5 slice are required because each becomes a signed parameter.
        if (requestParams == null || TextUtils.isEmpty(requestParams.getUploadKey())
                || requestParams.getSize() == 0 || TextUtils.isEmpty(requestParams.getKey())
                || TextUtils.isEmpty(requestParams.getMd5())
                || TextUtils.isEmpty(requestParams.getMd5Slice())) {
            KLog.error(KLogFeature.openapi, "backupFileAndDesc requestParams has empty item");
            return -14;
        }

        // 公共参数检查
        if (!hasRequiredParams()) {
            return -14;
        }

        String xid = DeviceUtils.getXid(appContext);
        // The values are positional and must match the nine names passed to buildSignedParams in
        // the same order, so getUploadKey is sent as key and getKey as tid.
        List<String> list = new ArrayList<String>();
        list.add(userName);
        list.add(token);
        list.add(xid);
        list.add(requestParams.getUploadKey());
        list.add(requestParams.getKey());
        list.add(String.valueOf(requestParams.getSize()));
        list.add(requestParams.getMd5());
        list.add(requestParams.getMd5Slice());
        list.add(channel);
        String[] str = (String[]) list.toArray(new String[list.size()]);
        Map<String, String> urlParam = DeviceUtils.buildSignedParams(new String[] {
                "user", "token", "xid", "key", "tid", "size", "md5", "md5_slice", "cnl"
        }, str, signKey);
        // A null or empty map from the signer is treated as a parameter error.
        if (urlParam == null || 0 == urlParam.size()) {
            KLog.error(KLogFeature.openapi, "backupFileAndDesc url params error");
            return -14;
        }
        // 添加metadata
        String metadata = null;
        Map<String, String> metaMap = requestParams.getMetadata();
        // Metadata is required, so an empty map returns -14 instead of uploading without it.
        if (metaMap == null || metaMap.size() == 0) {
            KLog.error(KLogFeature.openapi, "backupFileAndDesc metadata params error");
            return -14;
        }
        // The map is serialized to JSON and base64-encoded with NO_WRAP so it fits in one header
        // value; e.g. {"a":"b"} becomes eyJhIjoiYiJ9.
        JSONObject object = new JSONObject(metaMap);
        metadata = Base64.encodeToString(object.toString().getBytes(), Base64.NO_WRAP);

        // 实际上传流程
        int resultCode = 0;
        String filePath = requestParams.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            KLog.error(KLogFeature.openapi, "backupFileAndDesc filePath is empty");
            return -14;
        }
        // Existence is checked here, but the file is opened only if the second post runs; a
        // FileNotFoundException from that open still maps to -14.
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            KLog.error(KLogFeature.openapi, "backupFileAndDesc filePath is not exists, path:"
                    + filePath);
            return -14;
        }

        HttpResponse2 resHeader = new HttpResponse2();
        try {
            if (netUtils != null) {
                request.setTag(filePutUrl);
                Request request2 = netUtils.createRequest(request, HttpMethodName.POST);
                request2.setParams(urlParam);
                request2.putHeader("metadata", metadata);
                // The first post declares a zero-length octet-stream body with Expect:
                // 100-continue, so it carries only the signed params and the metadata header.
                request2.putHeader("Content-Type", "application/octet-stream");
                request2.putHeader("Content-Length", "0");
                request2.putHeader("Expect", "100-continue");
                request2.abort();

                request2.setUrl(filePutUrl);
                // Checked after the request is built and before anything is sent; a request
                // already marked finished returns -15 without posting.
                if (request.isFinished()) {
                    KLog.info(KLogFeature.openapi, "backupFileAndDesc reuqest cancel");
                    return -15;
                }

                // 第一次请求，不带文件内容
                resultCode = netUtils.postDatas(request2, resHeader);
                // Only status 460 or 470 from the bodyless post triggers the upload of the file
                // body; any other code, including 0, goes straight to backupResult with the first
                // response.
                if (resultCode == 460 || resultCode == 470) {
                    PlainFileInputStream inputStream = new PlainFileInputStream(localFile);
                    request2.setBody(inputStream);
                    // Content-Length is replaced by the stream's available() count before the same
                    // request2 is posted again into the same resHeader.
                    request2.putHeader("Content-Length", String.valueOf(inputStream.available()));
                    // 第二次上传，正式送数据
                    resultCode = netUtils.postDatas(request2, resHeader);
                }

            } else {
                KLog.error(KLogFeature.openapi, "backupFileAndDesc mNetUtils is null");
                resultCode = -1;
            }
        } catch (FileNotFoundException e) {
            // Failures to open or send the file are reported as -14, the same code as bad input.
            KLog.logThrowable("backupFileAndDesc", e);
            return -14;
        } catch (IOException e1) {
            KLog.logThrowable("backupFileAndDesc", e1);
            return -14;
        }

        // The final status, and for status 0 the response body, decide the returned code.
        resultCode = backupResult(resultCode, resHeader);
        return resultCode;
    }

    private static int backupResult(int resultCode, HttpResponse2 resHeader) {
        // For status 0 the body must be non-empty UTF-8 JSON containing a "data" object: an empty
        // body gives -17, unparsable JSON or a missing or non-object data gives -10, and otherwise
        // 0 is kept. Other statuses go through mapServerCode, e.g. 452 becomes 2 and 460 is
        // returned unchanged.
        if (resultCode == 0) {
            byte[] result = resHeader.getBody();
            if (result != null && result.length > 0) {
                String str = null;
                try {
                    str = DeviceUtils.bytesToString(result, "UTF-8");
                    // 检查返回数据中是否含有data字段
                    JSONObject jsonObject = new JSONObject(str);
                    // The returned object is discarded; the call only serves as a check, because
                    // getJSONObject throws JSONException when the key is missing or not an object.
                    jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    resultCode = -10;
                    KLog.error(KLogFeature.openapi, "PrivateFileTransfer.backupResult "
                            + e.getMessage());
                    KLog.debug(KLogFeature.openapi, "resultCode = -10, " + str);
                }
            } else {
                KLog.error(KLogFeature.openapi, "backupResult ResponseData responseBody is empty");
                resultCode = -17;
            }
        } else {
            KLog.error(KLogFeature.openapi, "backupResult ResponseData resultCode = " + resultCode);
            resultCode = mapServerCode(resultCode);
        }
        return resultCode;
    }

    // 下载过程(同步)，文件的metadata存入outParams中。
    public final int restoreFileAndDesc(RangedRequest<UploadBlock> request,
            Map<String, String> outParams) {
        // The block's getStatus() is sent as response_type and selects the work: 0 and -1 need a
        // local file path from getToken, which is md5-checked after the download, and -1 and 1
        // copy the metadata header into outParams. So -1 does both, 0 only the file check and 1
        // only the metadata.
        KeyedItem baseParam = request.getResult();
        if (!(baseParam instanceof UploadBlock)) {
            KLog.error(KLogFeature.openapi, "restoreFileAndDesc baseParam error");
            return -14;
        }

        UploadBlock requestParams = (UploadBlock) baseParam;
        if (requestParams == null || TextUtils.isEmpty(requestParams.getKey())
                || TextUtils.isEmpty(requestParams.getUrl())) {
            KLog.error(KLogFeature.openapi, "restoreFileAndDesc params error");
            return -14;
        }

        // 公共参数检查
        if (!hasRequiredParams()) {
            return -14;
        }

        int resultCode = 0;
        String xid = DeviceUtils.getXid(appContext);
        // Positional again: getUrl is sent as key, getKey as tid and getStatus as response_type,
        // matching the seven names below in order.
        List<String> list = new ArrayList<String>();
        list.add(userName);
        list.add(token);
        list.add(xid);
        list.add(requestParams.getUrl());
        list.add(requestParams.getKey());
        list.add(String.valueOf(requestParams.getStatus()));
        list.add(channel);
        String[] str = (String[]) list.toArray(new String[list.size()]);
        Map<String, String> urlParam = DeviceUtils.buildSignedParams(new String[] {
                "user", "token", "xid", "key", "tid", "response_type", "cnl"
        }, str, signKey);
        // For any status other than 0 or -1 filePath stays empty, and the md5 check further down
        // does not run.
        String filePath = "";
        if (requestParams.getStatus() == 0
                || requestParams.getStatus() == -1) {
            filePath = requestParams.getToken();
            if (TextUtils.isEmpty(filePath)) {
                KLog.error(KLogFeature.openapi, "restoreFileAndDesc params error");
                return -14;
            }
        }

        if (netUtils == null) {
            KLog.error(KLogFeature.openapi, "restoreFileAndDesc mNetUtils = null");
            return -14;
        }

        HttpResponse2 resHeader = new HttpResponse2(1);
        request.setKey(fileGetUrl);
        // The local path travels on the outer request, which createRequest receives next.
        request.setRemotePath(filePath);
        Request request2 = netUtils.createRequest(request, HttpMethodName.GET);
        request2.setParams(urlParam);
        request2.setUrl(fileGetUrl);
        // A request already finished at this point returns -15 without calling getDatas.
        if (request.isFinished()) {
            KLog.info(KLogFeature.openapi, "restoreFileAndDesc is cancel");
            return -15;
        }

        resultCode = netUtils.getDatas(request2, resHeader);
        if (resultCode == 0) {
            // Metadata is read only for status -1 or 1; a response with no headers gives -10, and
            // no metadata header under either spelling gives -17.
            if (requestParams.getStatus() == -1
                    || requestParams.getStatus() == 1) {
                Map<String, String> header = resHeader.getHeaders();
                if (header == null || header.size() == 0) {
                    return -10;
                }

                String metadata = null;
                try {
                    // Both the lowercase and uppercase header names are looked up, and the
                    // lowercase value wins when it is non-empty.
                    String temp1 = header.get("metadata");
                    String temp2 = header.get("METADATA");
                    if (!TextUtils.isEmpty(temp1)) {
                        metadata = temp1;
                    } else {
                        metadata = temp2;
                    }

                    if (TextUtils.isEmpty(metadata)) {
                        return -17;
                    }

                    // Decoded with the same NO_WRAP flag used on upload, then each top-level JSON
                    // key is copied into outParams as text through optString, so numbers and
                    // nested objects arrive in string form.
                    metadata = new String(Base64.decode(metadata, Base64.NO_WRAP));
                    if (!TextUtils.isEmpty(metadata)) {
                        JSONObject jsonObject = new JSONObject(metadata);
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            outParams.put(key, jsonObject.optString(key));
                        }
                    }
                } catch (JSONException e) {
                    // Malformed metadata JSON sets -10, but execution still reaches the md5 check
                    // below, which can replace it with -9.
                    resultCode = -10;
                    KLog.error(KLogFeature.openapi, "PrivateFileTransfer.restoreFileAndDesc "
                            + e.getMessage());
                    KLog.debug(KLogFeature.openapi, "resultCode = -10, " + metadata);
                }
            }

            if (requestParams.getStatus() == 0
                    || requestParams.getStatus() == -1) {
                // The md5 check runs only for whole-file downloads (no range) and only when the
                // file exists; on a mismatch with getChecksum the local file is deleted and -9 is
                // returned.
                if (request.getRange() == null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        String fileMd5 = Md5Utils.fileMd5(file);
                        if (!fileMd5.equals(requestParams.getChecksum())) {
                            KLog.error(KLogFeature.openapi, "md5 is not match, param md5 = "
                                    + requestParams.getChecksum() + " file md5 = " + fileMd5);
                            file.delete();
                            return -9;
                        }
                    }
                }
            }
        } else {
            KLog.error(KLogFeature.openapi, "restoreFileAndDesc resultCode = " + resultCode);
            // Reached only for non-zero download statuses; the metadata and md5 steps are skipped.
            resultCode = mapServerCode(resultCode);
        }

        return resultCode;
    }

    // 获取文件列表，结果存入list中。
    public final int syncFileAndDesc(RangedRequest<SizedItem> request, ChunkGroup list) {
        // Fetches one listing from the meta server and lets syncResult fill the ChunkGroup from
        // the response; tid is required, while ct and limit are optional.
        KLog.info(KLogFeature.openapi, "syncFileAndDesc start");
        KeyedItem baseParam = request.getResult();
        if (!(baseParam instanceof SizedItem)) {
            KLog.error(KLogFeature.openapi, "syncFileAndDesc baseParam error");
            KLog.info(KLogFeature.openapi, "syncFileAndDesc end error. resultCode:"
                    + -14);
            return -14;
        }

        SizedItem requestParams = (SizedItem) baseParam;
        KLog.info(KLogFeature.openapi, "syncFileAndDesc name:" + userName
                + "tid:" + requestParams.getKey() + "ct:" + requestParams.getSize());
        if (TextUtils.isEmpty(requestParams.getKey())) {
            KLog.error(KLogFeature.openapi, "syncFileAndDesc param has empty item.");
            return -14;
        }

        // 公共参数检查
        if (!hasRequiredParams()) {
            KLog.error(KLogFeature.openapi, "syncFileAndDesc params error");
            return -14;
        }

        int resultCode = 0;
        String xid = DeviceUtils.getXid(appContext);
        // getSize is sent as ct and getCount as limit, and each is left out of the signed
        // parameters when it is zero.
        long ct = requestParams.getSize();
        int limit = requestParams.getCount();

        // Names and values are joined with commas and split back into arrays, so each optional
        // append adds to both buffers in step; with ct=0 and limit=20 the names become
        // user,token,xid,tid,limit,cnl.
        StringBuffer keybuffer = new StringBuffer();
        StringBuffer valbuffer = new StringBuffer();
        keybuffer.append("user,token,").append("xid,tid");
        valbuffer.append(userName).append(",").append(token).append(",").append(xid).append(",")
                .append(requestParams.getKey());

        if (ct != 0) {
            keybuffer.append(",ct");
            valbuffer.append(",").append(ct);
        }

        if (limit != 0) {
            keybuffer.append(",limit");
            valbuffer.append(",").append(limit);
        }

        keybuffer.append(",cnl");
        valbuffer.append(",").append(channel);

        Map<String, String> urlParam = DeviceUtils.buildSignedParams(keybuffer.toString().split(","),
                valbuffer.toString().split(","), signKey);

        HttpResponse2 resHeader = new HttpResponse2();
        if (netUtils != null) {
            request.setKey(fileListUrl);
            Request request2 = netUtils.createRequest(request, HttpMethodName.GET);
            request2.setParams(urlParam);

            request2.setUrl(fileListUrl);
            // A request already finished before sending returns -15 without calling syncResult.
            if (request.isFinished()) {
                KLog.info(KLogFeature.openapi, "syncFileAndDesc cancle");
                resultCode = -15;
                KLog.info(KLogFeature.openapi, "syncFileAndDesc end error. resultCode:"
                        + resultCode);
                return resultCode;
            }

            resultCode = netUtils.getDatas(request2, resHeader);
            KLog.info(KLogFeature.openapi, "syncFileAndDesc mNetUtils.getDatas() resultCode:"
                    + resultCode);
        } else {
            // This -1 still goes through syncResult, where mapServerCode leaves it as -1.
            resultCode = -1;
        }

        resultCode = syncResult(list, resultCode, resHeader);
        KLog.info(KLogFeature.openapi, "syncFileAndDesc end. resultCode:" + resultCode);
        return resultCode;
    }

    /**
     * 对返回的结果进行解析。
     * 
     * @param list
     *            用来保存解析出的文件列表
     * @param resultCode
     *            网络请求的返回码
     * @param resHeader
     *            网络请求的返回数据
     * @return 解析后的结果码
     */
    private static int syncResult(ChunkGroup list, int resultCode, HttpResponse2 resHeader) {
        if (resultCode == 0) {
            byte[] result = resHeader.getBody();
            if (result != null && result.length > 0) {
                String str = null;
                try {
                    str = DeviceUtils.bytesToString(result, "UTF-8");
                    JSONObject jsonObject = new JSONObject(str);
                    // Unlike backupResult, the JSON error field becomes the result: a non-zero
                    // error is returned as it is, without mapServerCode, and list is left
                    // untouched.
                    resultCode = jsonObject.getInt("error");
                    // With a null list the body is only checked for its error field.
                    if (resultCode == 0 && list != null) {
                        JSONObject jsonObject2 = jsonObject
                                .getJSONObject("data");
                        // optLong gives 0 when max_ct is absent.
                        long maxct = jsonObject2.optLong("max_ct");
                        list.setTotalSize(maxct);

                        JSONArray jsonArray = jsonObject2.getJSONArray("files");
                        List<FileChunk> chunks = new ArrayList<FileChunk>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            FileChunk chunk = new FileChunk();
                            // 解析files字段中的每一项
                            int state = object.optInt("deleted");
                            chunk.setState(state);
                            if (state == 1) {
                                chunk.setFileName(object.optString("key"));
                                long ct = object.optLong("ct");
                                chunk.setOffset(ct);
                            } else {
                                chunk.setFileName(object.optString("key"));
                                long ct = object.optLong("ct");
                                chunk.setOffset(ct);
                                chunk.setFilePath(object.optString("md5"));
                                long size = object.optLong("size");
                                chunk.setLength(size);
                                String uploadUrl = new String(Base64.decode(
                                        object.optString("metadata"), Base64.NO_WRAP));
                                chunk.setUploadUrl(uploadUrl);
                            }
                            chunks.add(chunk);
                        }// end for
                        // setChunks is called only after every entry has parsed, so a
                        // JSONException partway through leaves the chunks unset while setTotalSize
                        // has already run.
                        list.setChunks(chunks);
                    } else {
                        KLog.error(KLogFeature.openapi, "syncResult ResponseString retcode = "
                                + resultCode);
                    }
                } catch (JSONException e) {
                    resultCode = -10;
                    KLog.error(KLogFeature.openapi, "PrivateFileTransfer.syncResult "
                            + e.getMessage());
                    KLog.debug(KLogFeature.openapi, "resultCode = -10, " + str);
                }
            } else {
                KLog.error(KLogFeature.openapi, "syncResult responseBody is empty");
                resultCode = -17;
            }
        } else {
            KLog.error(KLogFeature.openapi, "syncResult resultCode = " + resultCode);
            resultCode = mapServerCode(resultCode);
        }

        return resultCode;
    }

    // 文件删除
    public final int deleteFileAndDesc(TaggedRequest<PathGroup> request, List<TaskRecord> list) {
        // Deletes a batch of remote keys in one POST and, on success, appends to list one
        // TaskRecord per entry of the response's data object.
        KeyedItem baseParam = request.getResult();
        if (!(baseParam instanceof PathGroup)) {
            KLog.error(KLogFeature.openapi, "deleteFileAndDesc baseParam error");
            return -14;
        }

        PathGroup requestParams = (PathGroup) baseParam;
        if (TextUtils.isEmpty(requestParams.getKey())) {
            KLog.error(KLogFeature.openapi, "deleteFileAndDesc param has empty item.");
            return -14;
        }

        // 公共参数检查
        if (!hasRequiredParams()) {
            return -14;
        }

        Map<String, String> urlParam = null;
        List<String> pathArray = requestParams.getPaths();
        // A null or empty path list only logs here; urlParam stays null, and the check below then
        // returns -14.
        if (pathArray == null || pathArray.size() == 0) {
            KLog.error(KLogFeature.openapi, "optDeleteParam keys is empty");
        } else {
            // Paths are joined with commas and the trailing comma is trimmed, e.g. [a, b] becomes
            // "a,b", which is sent as the keys parameter.
            StringBuffer sb = new StringBuffer();
            Iterator<String> it = pathArray.iterator();
            while (it.hasNext()) {
                sb.append(it.next()).append(",");
            }
            String keys = sb.substring(0, sb.length() - 1);
            String xid = DeviceUtils.getXid(appContext);
            List<String> list2 = new ArrayList<String>();
            list2.add(userName);
            list2.add(token);
            list2.add(xid);
            list2.add(keys);
            list2.add(requestParams.getKey());
            list2.add(channel);
            String[] str = (String[]) list2.toArray(new String[list2.size()]);
            urlParam = DeviceUtils.buildSignedParams(new String[] {
                    "user", "token", "xid", "keys", "tid", "cnl"
            }, str, signKey);
        }

        if (urlParam == null || urlParam.size() == 0) {
            KLog.error(KLogFeature.openapi, "deleteFileAndDesc params error");
            return -14;
        }

        int resultCode = 0;
        HttpResponse2 resHeader = new HttpResponse2();
        if (netUtils != null) {
            request.setTag(fileDeleteUrl);
            Request request2 = netUtils.createRequest(request, HttpMethodName.POST);
            request2.setParams(urlParam);
            request2.abort();
            request2.setUrl(fileDeleteUrl);
            // A request already finished before sending returns -15.
            if (request.isFinished()) {
                KLog.info(KLogFeature.openapi, "deleteFileAndDesc cancel");
                return -15;
            }

            resultCode = netUtils.postDatas(request2, resHeader);
        } else {
            KLog.error(KLogFeature.openapi, "deleteFileAndDesc mNetUtils = null");
            resultCode = -1;
        }

        if (resultCode == 0) {
            byte[] result = resHeader.getBody();
            if (result != null && result.length > 0) {
                String str = null;
                try {
                    str = DeviceUtils.bytesToString(result, "UTF-8");
                    JSONObject jsonObject = new JSONObject(str);
                    // As in syncResult, the server's error field becomes the returned code without
                    // being mapped.
                    resultCode = jsonObject.getInt("error");
                    if (resultCode == 0 && list != null) {
                        // 解析task_id
                        JSONObject DataObject = jsonObject.getJSONObject("data");
                        // Each key in data is stored as the record's md5 and its value as the task
                        // id; optInt yields 0 for a value that is not numeric.
                        Iterator<String> it = DataObject.keys();
                        while (it.hasNext()) {
                            TaskRecord ctTaskId = new TaskRecord();
                            String key = it.next();
                            ctTaskId.setMd5(key);
                            ctTaskId.setTaskId((DataObject.optInt(key)));
                            list.add(ctTaskId);
                        }
                    }
                } catch (JSONException e) {
                    resultCode = -10;
                    KLog.error(KLogFeature.openapi, "PrivateFileTransfer.deleteFileAndDesc "
                            + e.getMessage());
                    KLog.error(KLogFeature.openapi, "resultCode = -10, " + str);
                }
            } else {
                KLog.error(KLogFeature.openapi, "deleteFileAndDesc getDatas responseBody = null");
                resultCode = -17;
            }
        } else {
            KLog.error(KLogFeature.openapi, "deleteFileAndDesc getDatas retcode = " + resultCode);
            resultCode = mapServerCode(resultCode);
        }

        return resultCode;
    }

    // 将服务器返回的错误码转换为内部错误码
    private static int mapServerCode(int netReturnCode) {
        // Only 451 to 459 are renumbered (451→1, 452→2, 453→4, 454→5, 455→6, 456→19, 457→22,
        // 458→24, 459→23); any other code, including 0, -1 and 460, is returned unchanged.
        int resultCode;
        switch (netReturnCode) {
            case 451:
                resultCode = 1;
                break;
            case 452:
                resultCode = 2;
                break;
            case 453:
                resultCode = 4;
                break;
            case 454:
                resultCode = 5;
                break;
            case 455:
                resultCode = 6;
                break;
            case 456:
                resultCode = 19;
                break;
            case 457:
                resultCode = 22;
                break;
            case 458:
                resultCode = 24;
                break;
            case 459:
                resultCode = 23;
                break;
            default:
                resultCode = netReturnCode;
                break;
        }
        return resultCode;
    }
}
