/*
 * Uploads a local image file as the user's avatar in three network steps: a signed form post to
 * the apply endpoint, whose JSON answer carries an error code and an upload URL; a PUT of the file
 * bytes to that URL with at most two attempts; and a report through reportUserFace, which posts
 * the same signed form to the success endpoint. Both form posts take the account name and token
 * from the shared UserInfo singleton and the device id from DeviceUtils. Each post is signed with
 * a checksum over the concatenated fields plus a fresh millisecond timestamp. Both steps share one
 * HttpClient2 built in the constructor.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.FileIoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class AvatarUploader {
    /**
     * Used only to look up the device id and the UserInfo singleton when a request is built.
     */
    private Context context = null;
    private HttpClient2 httpClient = null;

    /**
     * The apply endpoint hands out the upload URL, and the success endpoint confirms the upload;
     * both sit under the client's base URL.
     */
    private static final String AVATAR_APPLY_URL = HttpClient2.BASE_URL + "/avatar/apply";
    private static final String AVATAR_SUCCESS_URL = HttpClient2.BASE_URL + "/avatar/success";
    
    public AvatarUploader(Context ctx) {
        context = ctx;
        httpClient = new HttpClient2();
    }
        
    /**
     * Returns -1 when the file is missing or unreadable or the thread is interrupted. If the apply
     * post fails, it returns that call's code. It returns 0 once the PUT and the report both
     * succeed, and otherwise a failing code from the PUT or the report.
     */
    public final int uploadAvatar(String path) {
        File file = new File(path);
        byte[] picBuf = null;
        
        // When the file does not exist, picBuf stays null and the method returns -1 before any
        // network work.
        if (file.exists()) {
            picBuf = FileIoUtil.readFileBytes(file);
        }

        if (null == picBuf)
            return -1;

        String deviceId = DeviceUtils.getUuid(context);
        UserInfo userInfo = UserInfo.getInstance(context);
        String token = userInfo.getToken();
        String user = userInfo.getAccountName();
        // The channel id is fixed at 1; it is sent as "cnl" and is also part of the signed string,
        // so the two must match.
        int cnlId = 1;
        String timeStamp = Long.toString(System.currentTimeMillis());
        int resultCode = -1;
        
        // The order is user, token, device id, channel, key, timestamp; the same timestamp goes
        // into the form, so the checksum can be recomputed from the sent fields plus the key.
        String verifyStr = user + token + deviceId + cnlId + "YOUR_SIGN_KEY" + timeStamp;
        long vc = DeviceUtils.checksum(verifyStr.getBytes());
        
        List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        paramsList.add(new BasicNameValuePair("user", user));
        paramsList.add(new BasicNameValuePair("token", token));
        paramsList.add(new BasicNameValuePair("uuid", deviceId));
        paramsList.add(new BasicNameValuePair("cnl", String.valueOf(cnlId)));
        paramsList.add(new BasicNameValuePair("tstamp", timeStamp));
        paramsList.add(new BasicNameValuePair("vc", Long.toString(vc)));
        
        // Stops before any network call if the thread was interrupted, returning the initial -1.
        if (Thread.currentThread().isInterrupted()) {
            return resultCode;
        }
        
        HttpResponse2 response = new HttpResponse2();
        
        // The response object is filled by postForm and its body is read only when the status is
        // 200.
        if (httpClient != null) {
            resultCode = httpClient.postForm(AVATAR_APPLY_URL, paramsList, response);
        }
        
        if (resultCode == 200) {
            byte[] data = response.getBody();
            
            if (data != null && data.length > 0) {
                String results = DeviceUtils.bytesToString(data, "UTF-8");
                
                try {
                    JSONObject json = new JSONObject(results);
                    int errorCode = json.getInt("error");

                    KLog.info(KLogFeature.userother, "apply user face url resultCode = " + resultCode);

                    int finalCode = 0;
                    if (errorCode == 0) {
                        String uploadUrl = json.optString("avatar_url");
                          
                        // The loop runs at most twice; only the listed negative codes cause a
                        // second attempt, and any other code, 200 included, ends it at once. After
                        // two retryable failures, resultCode holds the second attempt's code.
                        for (int i = 0; i < 2; i++) {
                            resultCode = httpClient.putObject(uploadUrl, picBuf, response);
                            KLog.info(KLogFeature.userother, "resultCode = " + resultCode + " i = " + i);
                            
                            // only these failure codes are retried
                            if (resultCode == -2 ||
                                    resultCode == -6 ||
                                    resultCode == -5 ||
                                    resultCode == -8 ||
                                    resultCode == -7) {
                                continue;
                            } else {
                                break;
                            }
                        }
                        
                        // The success report is sent only after the PUT returned 200.
                        if (resultCode == 200) {
                            resultCode = reportUserFace();
                            KLog.info(KLogFeature.userother, "userFaceReport resultCode = " + resultCode);
                        }
                        
                        // reportUserFace returns the server's JSON error code, so a report of 0
                        // leaves finalCode at 0 and the upload counts as successful.
                        if (resultCode != 200) {
                            finalCode = resultCode;
                        }
                    } else {
                        finalCode = resultCode;
                    }
                    resultCode = finalCode;
                    
                } catch (JSONException e) {
                	KLog.error(KLogFeature.userother, "exception = " + e.getMessage());
                }
            }
        }
        return resultCode;
    }
    
    /**
     * Uses the same signing scheme as uploadAvatar with a new timestamp. It returns -1 if
     * interrupted, the HTTP code when the post is not 200, the JSON "error" value when the body
     * parses, and 200 when the body is empty or not valid JSON.
     */
    private int reportUserFace() {
        String deviceId = DeviceUtils.getUuid(context);
        UserInfo userInfo = UserInfo.getInstance(context);
        String token = userInfo.getToken();
        String user = userInfo.getAccountName();
        int cnlId = 1;
        String timeStamp = Long.toString(System.currentTimeMillis());
        int resultCode = -1;
        
        String verifyStr = user + token + deviceId + cnlId + "YOUR_SIGN_KEY" + timeStamp;
        long vc = DeviceUtils.checksum(verifyStr.getBytes());
        
        List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        paramsList.add(new BasicNameValuePair("user", user));
        paramsList.add(new BasicNameValuePair("token", token));
        paramsList.add(new BasicNameValuePair("uuid", deviceId));
        paramsList.add(new BasicNameValuePair("cnl", String.valueOf(cnlId)));
        paramsList.add(new BasicNameValuePair("tstamp", timeStamp));
        paramsList.add(new BasicNameValuePair("vc", Long.toString(vc)));
        
        if (Thread.currentThread().isInterrupted()) {
            return resultCode;
        }
        
        HttpResponse2 response = new HttpResponse2();
        
        if (httpClient != null) {
            resultCode = httpClient.postForm(AVATAR_SUCCESS_URL, paramsList, response);
        }
        
        if (resultCode == 200) {
            byte[] data = response.getBody();
            
            if (data != null && data.length > 0) {
                String results = DeviceUtils.bytesToString(data, "UTF-8");
                
                try {
                    JSONObject json = new JSONObject(results);
                    // Replaces the HTTP status with the server's error code, where 0 means
                    // accepted.
                    resultCode = json.getInt("error");
                } catch (JSONException e) {
                	KLog.error(KLogFeature.userother, "exception = " + e.getMessage());
                }
            }
        }
        return resultCode;
        
    }

}
