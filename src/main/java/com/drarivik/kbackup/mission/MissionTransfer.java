/*
 * Sends signed form posts to the mission server and maps the JSON replies into MissionProgress
 * lists and MissionCompleteInfo objects. Both public calls build their parameters with
 * buildParams, which adds account, device id, timestamp and a checksum. They then hand the
 * parameters to post, which records HTTP, empty-body, parse and server-side failures in the
 * MissionError it was given and returns the JSON only on success. Each call creates a fresh
 * MissionError, so the caller reads the outcome from the returned object.
 */
package com.drarivik.kbackup.mission;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the mission server: reads the mission list and reports a finished mission.
 * errorType of the returned MissionError: 0 done, 1 empty or unreadable reply, 2 HTTP failure
 * (errorCode holds the status), 3 the server refused (errorCode holds its "error" value).
 */
public final class MissionTransfer {
    // HTTP请求的URL
    private static final String LIST_URL = HttpClient2.BASE_URL + "/mission/list";
    private static final String COMPLETE_URL = HttpClient2.BASE_URL + "/mission/complete";

    private Context context = null;
    private HttpClient2 httpClient = null;
    private UserInfo account = null;

    /**
     * UserInfo is fetched once here; buildParams reads the account name and token from this
     * instance on every request.
     */
    public MissionTransfer(Context context) {
        this.context = context;
        this.httpClient = new HttpClient2();
        this.account = UserInfo.getInstance(context);
    }

    /**
     * 获取任务列表, 成功时把每个任务追加到 progressList
     */
    public final MissionError getMissionList(List<MissionProgress> progressList) {
        MissionError error = new MissionError(this);
        // With no id and no data, the list request signs only the account, device and time values.
        JSONObject json = post(LIST_URL, buildParams(null, null), error);
        if (json == null) {
            return error;
        }
        try {
            // getJSONArray throws when data is missing, so a success reply without a list is
            // handled like a malformed one.
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                MissionProgress progress = new MissionProgress();
                // id is required and throws if absent; the other fields use opt calls, so a
                // missing quota or time reads as 0.
                progress.missionId = item.getInt("id");
                progress.totalQuota = item.optLong("total_quota");
                progress.addQuota = item.optLong("add_quota");
                progress.complete = item.optInt("complete");
                progress.completeTime = item.optLong("complete_time");
                progressList.add(progress);
            }
        } catch (JSONException e) {
            KLog.error(KLogFeature.alone, "MissionTransfer.getMissionList:" + e.getMessage());
            // Clears the whole list on a parse failure, including entries the caller added before
            // the call, so no partial list is left beside errorType 1.
            progressList.clear();
            error.errorType = 1;
            error.errorDesc = e.getMessage();
        }
        return error;
    }

    /**
     * 完成任务 missionId, content 为任务附带的 JSON 内容 (可为 null); 成功时填写 info
     */
    public final MissionError executeCommand(int missionId, String content, MissionCompleteInfo info) {
        MissionError error = new MissionError(this);
        // The id is sent as decimal text and is also the first value in the checksum input.
        JSONObject json = post(COMPLETE_URL, buildParams(Integer.toString(missionId), content), error);
        if (json == null) {
            return error;
        }
        // Falls back to the requested missionId when the reply has no id. info is written only on
        // success, so after an error it keeps whatever the caller put in it.
        info.missionId = json.optInt("id", missionId);
        info.addQuota = json.optLong("add_quota");
        info.spaceQuota = json.optLong("quota");
        info.spaceLeftSize = json.optLong("left_size");
        return error;
    }

    /**
     * Builds the parameter list shared by both requests; id and content are left out entirely when
     * null.
     */
    private List<BasicNameValuePair> buildParams(String id, String content) {
        String user = account.getAccountName();
        String token = account.getToken();
        String uuid = DeviceUtils.getUuid(context);
        // The millisecond timestamp is both sent and fed into the checksum, so identical calls
        // produce a different vc each time.
        String tstamp = Long.toString(System.currentTimeMillis());

        // The checksum input follows the parameter values in the order they are sent.
        StringBuilder tmpBuilder = new StringBuilder();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (id != null) {
            tmpBuilder.append(id);
            params.add(new BasicNameValuePair("id", id));
        }
        if (content != null) {
            tmpBuilder.append(content);
            params.add(new BasicNameValuePair("data", content));
        }
        // vc depends on this exact concatenation order with no separators. For example, for id 7
        // and no content, the input is 7 directly followed by the user name, token, uuid, the
        // constant string and the timestamp.
        tmpBuilder.append(user).append(token).append(uuid).append("VC_SALT_PLACEHOLDER").append(tstamp);
        // getBytes() uses the platform default charset. The checksum is a long, sent as decimal
        // text.
        String vc = Long.toString(DeviceUtils.checksum(tmpBuilder.toString().getBytes()));

        params.add(new BasicNameValuePair("user", user));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("cnl", "1"));
        params.add(new BasicNameValuePair("tstamp", tstamp));
        params.add(new BasicNameValuePair("vc", vc));
        return params;
    }

    /**
     * Returns the reply when the server answers error 0; otherwise fills error and returns null.
     */
    private JSONObject post(String url, List<BasicNameValuePair> params, MissionError error) {
        HttpResponse2 response = new HttpResponse2();
        int status = httpClient.postForm(url, params, response);
        // Any status other than 200 becomes errorType 2 with the status as errorCode, and the body
        // is not read.
        if (status != 200) {
            error.errorType = 2;
            error.errorCode = status;
            return null;
        }
        byte[] body = response.getBody();
        // A null or empty body sets errorType 1 and leaves errorDesc unset.
        if (body == null || body.length == 0) {
            error.errorType = 1;
            return null;
        }
        try {
            JSONObject json = new JSONObject(DeviceUtils.bytesToString(body, "UTF-8"));
            // getInt throws when error is missing, so such a reply is treated as unreadable
            // (errorType 1).
            int code = json.getInt("error");
            if (code != 0) {
                error.errorType = 3;
                error.errorCode = code;
                // msg is optional; errorDesc stays null when the server sends none.
                error.errorDesc = json.optString("msg", null);
                return null;
            }
            return json;
        } catch (JSONException e) {
            KLog.error(KLogFeature.alone, "MissionTransfer.post:" + e.getMessage());
            error.errorType = 1;
            error.errorDesc = e.getMessage();
            return null;
        }
    }

    /**
     * 任务完成后服务端返回的信息: 增加的空间和新的空间配额
     */
    public static final class MissionCompleteInfo implements Parcelable {
        public int missionId = 0;        // 任务ID
        public long addQuota = 0;        // 增加的空间
        public long spaceQuota = 0;      // 总空间
        public long spaceLeftSize = 0;   // 剩余空间

        /**
         * Rebuilds the info in the order writeToParcel uses: one int, then three longs.
         */
        public static final Parcelable.Creator<MissionCompleteInfo> CREATOR =
                new Parcelable.Creator<MissionCompleteInfo>() {
            @Override
            public MissionCompleteInfo createFromParcel(Parcel in) {
                MissionCompleteInfo info = new MissionCompleteInfo();
                info.missionId = in.readInt();
                info.addQuota = in.readLong();
                info.spaceQuota = in.readLong();
                info.spaceLeftSize = in.readLong();
                return info;
            }

            @Override
            public MissionCompleteInfo[] newArray(int size) {
                return new MissionCompleteInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match createFromParcel. Only these four values are written.
            dest.writeInt(missionId);
            dest.writeLong(addQuota);
            dest.writeLong(spaceQuota);
            dest.writeLong(spaceLeftSize);
        }
    }
}
