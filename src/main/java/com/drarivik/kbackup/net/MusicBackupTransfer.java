/*
 * Talks to the audio backup service through form POSTs: it queries the cloud music list, deletes
 * entries by server key, and registers one song's metadata. Each request carries the account name,
 * token, device uuid, a fixed channel value, a timestamp and a checksum over most of these. The
 * service answers with JSON whose optional time field is copied back into the caller's
 * StringBuffer, so the next call can send it. The cancelled flag, set by cancelTransfer and
 * cleared by resumeTransfer, stops deleteMusic and backupMusic before they post and ends
 * backupMusic's retries.
 */
package com.drarivik.kbackup.net;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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
 * 描       述: 该类用于云端音乐数据的查询、删除与备份
 */
public final class MusicBackupTransfer {
    /**
     * queryMusicList posts to RESTORE_URL, deleteMusic to DELETE_URL and backupMusic to
     * BACKUP_URL, all built on the shared base URL.
     */
    private static final String BACKUP_URL = HttpClient2.BASE_URL + "/audio/backup";
    private static final String DOWNLOAD_URL = HttpClient2.BASE_URL + "/audio/download";
    private static final String DELETE_URL = HttpClient2.BASE_URL + "/audio/delete";
    private static final String RESTORE_URL = HttpClient2.BASE_URL + "/audio/restore";
    /**
     * 是否取消当前传输
     */
    private boolean cancelled = false;

    private HttpClient2 httpTransport = null;

    private UserInfo account = null;

    private Context context = null;

    /**
     * <功能简述> 构造函数 <功能详细描述>
     * @param context 上下文
     */
    public MusicBackupTransfer(final Context context) {
        super();
        this.context = context;
        this.httpTransport = new HttpClient2();
        // The account supplies the name and token; both are read again at every request rather
        // than cached here.
        this.account = UserInfo.getInstance(this.context);
    }

    /**
     * @方法描述: 将取消标志置为false
     */
    public final void resumeTransfer() {
        // After cancelTransfer this must be called before further deletes or backups can post,
        // because the flag stays set until then.
        cancelled = false;
    }

    /**
     * @方法描述: 取消当前传输
     */
    public final void cancelTransfer() {
        // 将取消标志置为true
        cancelled = true;
    }

    /**
     * get cloudData
     * @param time 时间标记，缺省则由调用者传入空“”字符串，返回结果中带有最新的时间
     * @return cloudData
     */
    public final List<Music> queryMusicList(final StringBuffer time) {
        // The caller's time buffer is both input and output: when non-empty it is sent as ct and
        // included in the checksum, and a newer server time replaces its contents.
        String user = account.getAccountName();
        String token = account.getToken();
        String uuid = DeviceUtils.getUuid(context);
        String tstamp = Long.toString(System.currentTimeMillis());

        StringBuilder tmpBuilder = new StringBuilder();
        if (time.length() != 0) {
            tmpBuilder.append(time.toString());
        }
        // The checksum input is the optional ct, then user, token, device uuid, a constant salt
        // and the timestamp, concatenated in that order; cnl is sent but not part of the checksum.
        tmpBuilder.append(user).append(token).append(uuid).append("VC_SALT_PLACEHOLDER").append(tstamp);
        String vc = Long.toString(DeviceUtils.checksum(tmpBuilder.toString().getBytes()));

        List<BasicNameValuePair> olds = new ArrayList<BasicNameValuePair>();
        if (time.length() != 0) {
            olds.add(new BasicNameValuePair("ct", time.toString()));
        }
        olds.add(new BasicNameValuePair("user", user));
        olds.add(new BasicNameValuePair("token", token));
        olds.add(new BasicNameValuePair("uuid", uuid));
        olds.add(new BasicNameValuePair("cnl", "1"));
        olds.add(new BasicNameValuePair("tstamp", tstamp));
        olds.add(new BasicNameValuePair("vc", vc));

        List<Music> instances = new ArrayList<Music>();
        // An interrupted thread gets an empty list without any network call; isInterrupted leaves
        // the interrupt flag set.
        if (Thread.currentThread().isInterrupted()) {
            return instances;
        }

        HttpResponse2 httpResponse = new HttpResponse2();
        // Without a transport, result stays -1 and the method falls through to return the empty
        // list.
        int result = -1;
        if (httpTransport != null) {
            result = httpTransport.postForm(RESTORE_URL, olds, httpResponse);
        }

        // Any status other than 200, or an empty body, returns the empty list and leaves time
        // untouched.
        if (result == 200) {
            String str = null;
            byte[] response = httpResponse.getBody();
            if (response != null && response.length > 0) {
                str = DeviceUtils.bytesToString(response, "UTF-8");
                try {
                    String ct = parseMusicJson(str, instances);
                    // ct is null when the response had no time field or parsing failed before
                    // reaching it; in that case the caller's time is kept.
                    if (ct != null) {
                        time.setLength(0);
                        time.append(ct);
                    }
                } catch (Exception ex) {
                    KLog.error(KLog.KLogFeature.scan, "MusicBackupTransfer.getNewCloudData:"
                            + ex.getMessage());
                }
            }
        }
        return instances;
    }

    /**
     * Builds the signed form for delete and backup. The list JSON comes first in the checksum,
     * followed by user, token, uuid, salt and timestamp, mirroring queryMusicList with list in
     * place of ct.
     */
    private List<BasicNameValuePair> buildListParams(String list) {
        String user = account.getAccountName();
        String token = account.getToken();
        String uuid = DeviceUtils.getUuid(context);
        String tstamp = Long.toString(System.currentTimeMillis());
        String vc = list + user + token + uuid + "VC_SALT_PLACEHOLDER" + tstamp;
        vc = Long.toString(DeviceUtils.checksum(vc.getBytes()));

        List<BasicNameValuePair> olds = new ArrayList<BasicNameValuePair>();
        olds.add(new BasicNameValuePair("list", list));

        olds.add(new BasicNameValuePair("user", user));
        olds.add(new BasicNameValuePair("token", token));
        olds.add(new BasicNameValuePair("uuid", uuid));
        olds.add(new BasicNameValuePair("cnl", "1"));
        olds.add(new BasicNameValuePair("tstamp", tstamp));
        olds.add(new BasicNameValuePair("vc", vc));
        return olds;
    }

    public final int deleteMusic(List<Music> deletes, List<Music> successes, List<Music> fails,
            StringBuffer ct) {
        // Keying by server key lets the keys in the response be mapped back to Music objects.
        // Items sharing a key collapse to the last one, so only one entry is sent for them.
        Map<String, Music> map = new HashMap<String, Music>(deletes.size());
        for (Music a : deletes) {
            map.put(a.getServerUniqueKey(), a);
        }
        
        Set<String> keys = map.keySet();
        JSONArray jsonArray = new JSONArray(keys);
        List<BasicNameValuePair> olds = buildListParams(jsonArray.toString());

        int code = -1;
        // Cancel or interrupt returns -1 before posting and leaves successes and fails untouched.
        if (cancelled || Thread.currentThread().isInterrupted()) {
            return code;
        }

        HttpResponse2 hr = new HttpResponse2();
        int result = httpTransport != null ? httpTransport.postForm(DELETE_URL, olds, hr) : -1;

        // Returns 0 only when the server reports error 0 and every returned key has status 0. A
        // transport failure, empty body, non-zero error, malformed JSON or any failed key gives
        // -1. Example: keys a, b, c with statuses 0, 0, 5 put a and b in successes and c in fails,
        // and return -1.
        if (result == 200) {
            String response = null;
            byte[] body = hr.getBody();
            if (body == null || body.length == 0) {
                return code;
            }

            response = DeviceUtils.bytesToString(body, "UTF-8");
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("error") == 0) {
                    // time is copied into ct before the data array is read, so a later JSON
                    // failure still leaves ct updated.
                    String time = optString(json, "time");
                    if (time != null) {
                        ct.setLength(0);
                        ct.append(time);
                    }
                    JSONArray jsonDevices = json.getJSONArray("data");
                    List<String> hasExistFiles = new ArrayList<String>();
                    List<String> lostedFiles = new ArrayList<String>();
                    parseDeleteResults(jsonDevices, hasExistFiles, lostedFiles);
                    for (String file : hasExistFiles) {
                        Music attachment = map.get(file);
                        successes.add(attachment);
                    }
                    for (String file : lostedFiles) {
                        Music attachment = map.get(file);
                        fails.add(attachment);
                    }
                    code = 0;
                    if (lostedFiles.size() > 0) {
                        code = -1;
                    }
                }
            } catch (JSONException e) {
                KLog.error(KLog.KLogFeature.delete,
                        "MusicBackupTransfer.deletes:" + e.getMessage());
            }
        }

        return code;
    }

    /**
     * Splits a data array into keys with status 0 and keys with any other status. A null or empty
     * array adds nothing; an entry without key or an integer status throws JSONException to the
     * caller.
     */
    private static void parseDeleteResults(JSONArray array, List<String> success,
            List<String> fail) throws JSONException {
        if (array == null || array.length() == 0) {
            return;
        }

        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject json = array.getJSONObject(i);
            KeyStatus status = new KeyStatus();
            status.setKey(json.getString("key"));
            status.setStatus(json.getInt("status"));// 成功为0,其余的都是失败
            String key = status.getKey();
            if (status.isSuccess()) {
                success.add(key);
            } else {
                fail.add(key);
            }
        }
    }

    /**
     * Sends one song's metadata entry and returns 0 when the server reports error 0 and at least
     * one data entry has status 0. It returns -15 only if the cancel flag is already set before
     * posting; every other failure, including a cancel during retries, gives -1.
     */
    public final int backupMusic(Music mMusic, StringBuffer ct) {
        int code = -1;

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(toJson(mMusic));
        List<BasicNameValuePair> olds = buildListParams(jsonArray.toString());

        // Cancel is checked before interrupt, so a thread that is both cancelled and interrupted
        // gets -15.
        if (cancelled) {
            return -15;
        }

        if (Thread.currentThread().isInterrupted()) {
            return code;
        }

        HttpResponse2 hr = new HttpResponse2();
        int result = postWithRetry(BACKUP_URL, olds, hr);
        if (result != 200) {
            return code;
        }

        byte[] body = hr.getBody();
        if (body == null || body.length == 0) {
            return code;
        }

        String response = null;
        response = DeviceUtils.bytesToString(body, "UTF-8");
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("error") == 0) {
                String time = optString(json, "time");
                if (time != null) {
                    ct.setLength(0);
                    ct.append(time);
                }
                JSONArray jsonDevices = json.getJSONArray("data");
                List<String> oldFiles = new ArrayList<String>();
                List<String> newFiles = new ArrayList<String>();
                // The data array is split with the delete helper: keys with status 0 land in
                // oldFiles, the rest in newFiles, and only oldFiles decides the code.
                parseDeleteResults(jsonDevices, oldFiles, newFiles);
                code = oldFiles.size() > 0 ? 0 : -1;
            } else {// 操作失败
                KLog.error(KLog.KLogFeature.backup, "backup jsonStr = " + response);
            }
        } catch (JSONException e) {
            KLog.error(KLog.KLogFeature.backup, "backup jsonStr = " + response);
            KLog.error(KLog.KLogFeature.backup, "JSONException e " + e.getMessage());
        }

        return code;
    }

    /**
     * Posts up to three times into the same response holder and stops at the first 200. If an
     * attempt fails while cancelled is set, it returns -15 without further tries; otherwise it
     * returns the last attempt's status. Example: 500, 500, 200 returns 200 after three posts, and
     * a 500 with cancel set returns -15 after one.
     */
    private int postWithRetry(String urlString, List<BasicNameValuePair> params, HttpResponse2 hr) {
        int result = 0;
        // 最多尝试3次
        for (int i = 0; i < 3; i++) {
            result = httpTransport.postForm(urlString, params, hr);
            if (result == 200) { // 访问成功直接退出循环
                result = 200;
                break;
            }

            if (cancelled) { // 操作被取消，直接返回
                result = -15;
                break;
            }
        }

        return result;
    }

    /**
     * org.json's isNull is true both for a missing key and for an explicit null, so callers get
     * null in either case and only overwrite ct with a real value.
     */
    private static String optString(JSONObject json, String name) throws JSONException {
        return json.isNull(name) ? null : json.getString(name);
    }

    /**
     * Streams the response instead of building a tree. It reads the top-level object, returns its
     * time string and appends each parsed data entry to mDatas. Any exception is logged and ends
     * parsing; entries added so far stay in the list, and the time read so far is returned.
     */
    private String parseMusicJson(String jsonString, List<Music> mDatas) {

        String time = null;
        InputStreamReader inputStreamReader = null;
        ByteArrayInputStream inputStream = null;
        JsonReader jsonReader = null;
        try {
            inputStream = new ByteArrayInputStream(jsonString.getBytes());
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            jsonReader = new JsonReader(inputStreamReader);
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                if (jsonToken.equals(JsonToken.NULL)) {
                    jsonReader.skipValue();
                } else {
                    String key = jsonReader.nextName();
                    if ("time".equals(key)) {
                        time = jsonReader.nextString();
                    } else if ("data".equals(key)) {
                        parseMusicEntry(jsonReader, mDatas);
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endObject();
        } catch (Exception ex) {
            KLog.error(KLog.KLogFeature.scan, "MusicBackupTransfer, parseMusicByJsonReader:"
                    + ex.getMessage());
        } finally {
            // Runs on success and on failure alike.
            closeQuietly(inputStreamReader, inputStream, jsonReader);
        }
        return time;
    }

    /**
     * <功能简述>解析文件实体信息 <功能详细描述>
     * @param jsonReader Json解析器
     * @param instances 存储解析后的文件信息
     * @throws IOException 异常
     */
    private static void parseMusicEntry(JsonReader jsonReader, List<Music> instances)
            throws IOException {
        // Expects data to be an array of objects; each object becomes one Music marked as server
        // data through setFlagTwo(true).
        jsonReader.beginArray();
        String key;
        while (jsonReader.hasNext()) {
            boolean inObject = false;
            try {
                Music cloudData = new Music();
                cloudData.setFlagTwo(true);// 标志是服务器数据
                jsonReader.beginObject();
                inObject = true;
                while (jsonReader.hasNext()) {
                    key = jsonReader.nextName();
                    // Null values are skipped, so the matching Music fields keep their defaults.
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.skipValue();
                        continue;
                    }
                    if ("key".equals(key)) {
                        cloudData.setServerUniqueKey(jsonReader.nextString());
                    } else if ("md5".equals(key)) {
                        cloudData.setMd5(jsonReader.nextString());
                    } else if ("package_name".equals(key)) {
                        cloudData.setPackageName(jsonReader.nextString());
                    } else if ("parent_path".equals(key)) {
                        // Several server fields land in differently named Music fields:
                        // parent_path goes to hash, url to tagOne, encrypt_key to tagTwo, and
                        // deleted to selected.
                        cloudData.setHash(jsonReader.nextString());
                    } else if ("fname".equals(key)) {
                        cloudData.setServerName(jsonReader.nextString());
                    } else if ("size".equals(key)) {
                        cloudData.setSize2(jsonReader.nextLong());
                    } else if ("title".equals(key)) {
                        cloudData.setTitle(jsonReader.nextString());
                    } else if ("create_time".equals(key)) {
                        // create_time and modified_time both write modifiedTime, so whichever
                        // appears later in the object wins.
                        cloudData.setModifiedTime(jsonReader.nextLong());
                    } else if ("modified_time".equals(key)) {
                        cloudData.setModifiedTime(jsonReader.nextLong());
                    } else if ("duration".equals(key)) {
                        cloudData.setDuration(jsonReader.nextInt());
                    } else if ("artist".equals(key)) {
                        cloudData.setArtist(jsonReader.nextString());
                    } else if ("composer".equals(key)) {
                        cloudData.setComposer(jsonReader.nextString());
                    } else if ("year".equals(key)) {
                        cloudData.setYear(jsonReader.nextInt());
                    } else if ("genre".equals(key)) {
                        cloudData.setGenre(jsonReader.nextString());
                    } else if ("album".equals(key)) {
                        cloudData.setAlbum(jsonReader.nextString());
                    } else if ("url".equals(key)) {
                        cloudData.setTagOne(jsonReader.nextString());
                    } else if ("encrypt_key".equals(key)) {
                        cloudData.setTagTwo(jsonReader.nextString());
                    } else if ("deleted".equals(key)) {//0未删除，1已删除
                        // Only the value 1 marks the entry as deleted; 0 or any other number
                        // leaves selected false.
                        cloudData.setSelected((jsonReader.nextInt() == 1));
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                inObject = false;
                // An entry is added only after its whole object has been read.
                instances.add(cloudData);
            } catch (Exception e) {
                KLog.error(KLog.KLogFeature.scan, "PictureBackupTransfer.parsePictures:"
                        + e.getMessage());
                // When reading fails inside an object, the pending value and the remaining
                // name/value pairs are skipped and the object is closed. The next array element
                // can then be parsed, and the partial entry is dropped.
                if (inObject) {
                    jsonReader.skipValue();
                    while (jsonReader.hasNext()) {
                        jsonReader.nextName();
                        jsonReader.skipValue();
                    }
                    jsonReader.endObject();
                }
            }
        }
        jsonReader.endArray();
    }

    /**
     * Builds the entry that backupMusic sends, using the same field names parseMusicEntry reads.
     * fname falls back to getName2 when the server name is empty, and both time fields carry the
     * modified time. Null values are left out because JSONObject.put with null removes the key; a
     * JSONException keeps only the fields put so far.
     */
    private static JSONObject toJson(Music mData) {
        JSONObject object = new JSONObject();
        try {
            object.put("key", mData.getServerUniqueKey());
            object.put("md5", mData.getMd5());
            object.put("package_name", mData.getPackageName());
            object.put("parent_path", mData.getHash());
            object.put("fname", TextUtils.isEmpty(mData.getServerName()) ? mData.getName2()
                    : mData.getServerName());
            object.put("size", mData.getSize());
            object.put("title", mData.getTitle());
            object.put("create_time", mData.getModifiedTime());
            object.put("modified_time", mData.getModifiedTime());
            object.put("duration", mData.getDuration());
            object.put("artist", mData.getArtist());
            object.put("composer", mData.getComposer());
            object.put("year", mData.getYear());
            object.put("genre", mData.getGenre());
            object.put("album", mData.getAlbum());
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * <功能简述> 关闭资源
     * <功能详细描述>
     * @param reader 字符输入流
     * @param inputStream 字节输入流
     * @param jsonReader JSON解析器
     */
    private static void closeQuietly(Reader reader, InputStream inputStream, JsonReader jsonReader) {
        // Each close runs in its own try, so one failure does not stop the others; errors are only
        // logged.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                KLog.error(KLog.KLogFeature.alone, "PictureBackupTransfer.closeReader:"
                        + e.getMessage());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                KLog.error(KLog.KLogFeature.alone, "PictureBackupTransfer.closeReader:"
                        + e.getMessage());
            }
        }
        if (jsonReader != null) {
            try {
                jsonReader.close();
            } catch (IOException e) {
                KLog.error(KLog.KLogFeature.alone, "PictureBackupTransfer.closeReader:"
                        + e.getMessage());
            }
        }
    }
}
