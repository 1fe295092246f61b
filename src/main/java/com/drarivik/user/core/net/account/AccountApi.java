/*
 * Builds signed form requests for the account server's quota, user-info, email, nickname,
 * device-name, single-sign-on login and logout endpoints, posts them through one CloudHttpClient
 * and turns each reply into an int result. Each form carries the padded device id, the app id and
 * a millisecond timestamp, plus a vc field holding the CRC32 of the sent values concatenated with
 * AppConfig.appCode, which is itself never sent. The simple endpoints share postAndCheckError,
 * which maps a server error to a per-endpoint negative base minus that error. Login and user-info
 * replies go through ResponseParser and are copied into a caller-supplied SessionInfo.
 */
package com.drarivik.user.core.net.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.util.AppVersion;
import com.drarivik.user.core.util.MiscUtils;
import com.drarivik.user.core.net.http.CloudHttpClient;
import com.drarivik.user.core.sdk.ssologin.SSOLoginHelper;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;
import com.drarivik.user.log.Log2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApi {
    /**
     * Used for the device id, the app version code and the app signature lookup that feed the
     * request fields.
     */
    private Context context = null;
    /**
     * Created once in the constructor and shared by every request made through this instance.
     */
    private CloudHttpClient httpClient = null;

    /**
     * Written by postAndCheckError, and only when it is called with base -20000 and the server
     * reports error 0 with a non-empty token.
     */
    private String token = null;

    public AccountApi(Context paramContext) {
        this.context = paramContext;
        this.httpClient = new CloudHttpClient();
    }

    /**
     * Endpoint URLs are fixed when the class loads from CloudHttpClient's base paths; every one
     * uses the v1 base except accountInfoUrl, which uses v2.
     */
    private static final String loginUrl = CloudHttpClient.baseUrlV1
            + "/login";

    private static final String quickLoginUrl = CloudHttpClient.baseUrlV1
            + "/quick/login";

    private static final String logoutUrl = CloudHttpClient.baseUrlV1
            + "/logout";

    private static final String quotaUrl = CloudHttpClient.baseUrlV1
            + "/quota";

    private static final String userInfoUrl = CloudHttpClient.baseUrlV1
            + "/user_info";

    private static final String validateEmailUrl = CloudHttpClient.baseUrlV1
            + "/validate/email";

    private static final String confirmEmailUrl = CloudHttpClient.baseUrlV1
            + "/validate/confirm_email";

    private static final String checkEmailUrl = CloudHttpClient.baseUrlV1
            + "/validate/check_email";

    private static final String resetPasswordUrl = CloudHttpClient.baseUrlV1
            + "/reset/passwd";

    private static final String resetNicknameUrl = CloudHttpClient.baseUrlV1
            + "/reset/nickname";

    private static final String googleOauthCallbackUrl = CloudHttpClient.baseUrlV1
            + "/auth/google_oauth_callback";

    private static final String facebookOauthCallbackUrl = CloudHttpClient.baseUrlV1
            + "/auth/facebook_oauth_callback";

    private static final String accountInfoUrl = CloudHttpClient.baseUrlV2
            + "/account/info";

    private static final String deviceNameUrl = CloudHttpClient.baseUrlV1
            + "/reset/device_name";

    /**
     * Issues a GET and pairs the status with the body: 200 with a body gives (200, bytes), 200
     * with a null body gives (-1, null), and any other status gives (status, null), so a caller
     * must check both halves.
     */
    public final Pair<Integer, byte[]> fetchBytes(String paramString)
            throws IOException {
        Pair localPair1 = Pair.create(Integer.valueOf(-1), null);
        HttpResponse2 localHttpResponse = new HttpResponse2();
        int i = this.httpClient.doGet(paramString, localHttpResponse);
        if (i == 200) {
            byte[] arrayOfByte = localHttpResponse.getBody();
            if (arrayOfByte != null)
                localPair1 = Pair.create(Integer.valueOf(i), arrayOfByte);
        } else {
            Pair localPair2 = Pair.create(Integer.valueOf(i), null);
            localPair1 = localPair2;
        }
        return localPair1;
    }

    /**
     * Posts the signed quota form and returns the server's "error" value, which is returned as-is
     * rather than offset; for example {"error":0,"quota":100,"left_size":40} returns 0 and appends
     * 100 then 40 to the list. A positive non-200 status becomes -10000 minus the status, so 503
     * gives -10503. If the body is empty or is not JSON, the value 200 itself is returned.
     */
    public final int queryQuota(ArrayList<Long> paramArrayList,
            String paramString1, String paramString2) {
        int i = -1;
        long l1 = 0L;
        long l2 = 0L;
        String str1 = String.valueOf(AppVersion.getVersionCode(this.context));
        String str2 = MiscUtils.getDeviceIdPadded(this.context);
        String str3 = Long.toString(System.currentTimeMillis());
        List<BasicNameValuePair> localList = new ArrayList<BasicNameValuePair>();
        localList.add(new BasicNameValuePair("user", paramString1));
        localList.add(new BasicNameValuePair("token", paramString2));
        localList.add(new BasicNameValuePair("uuid", str2));
        localList.add(new BasicNameValuePair("cv", str1));
        localList.add(new BasicNameValuePair("cnl", AppConfig.appId));
        localList.add(new BasicNameValuePair("tstamp", str3));
        // The concatenation order (user, token, uuid, cv, app id, app code, timestamp) differs
        // from endpoint to endpoint, so reordering these terms changes vc even when the sent
        // fields stay the same.
        long l3 = MiscUtils.crc32((paramString1 + paramString2 + str2 + str1
                + AppConfig.appId + AppConfig.appCode + str3).getBytes());
        String str4 = Long.toString(l3);
        localList.add(new BasicNameValuePair("vc", str4));
        if (this.httpClient != null) {
            HttpResponse2 localHttpResponse = new HttpResponse2();
            i = this.httpClient.postForm(quotaUrl, localList, localHttpResponse);
            byte[] arrayOfByte;
            if (i == 200) {
                arrayOfByte = localHttpResponse.getBody();
                if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
                    String str5 = MiscUtils.bytesToString(arrayOfByte, "UTF-8");
                    try {
                        JSONObject localJSONObject = new JSONObject(str5);
                        int j = localJSONObject.getInt("error");
                        i = j;
                        if (j == 0) {
                            // isNull is true for both a missing key and a JSON null, so either
                            // case leaves the value at 0.
                            if (!localJSONObject.isNull("quota"))
                                l2 = localJSONObject.optLong("quota");
                            if (!localJSONObject.isNull("left_size"))
                                l1 = localJSONObject.optLong("left_size");
                            // Two entries are appended, quota first and left size second, and only
                            // when the server error is 0; on any other outcome the list is left
                            // untouched.
                            if (paramArrayList != null) {
                                paramArrayList.add(Long.valueOf(l2));
                                paramArrayList.add(Long.valueOf(l1));
                            }
                        }
                    } catch (JSONException localJSONException) {
                        String str = localJSONException.getMessage();
                        Log2.error("userother", "e = " + str);
                    }
                }
            } else if (i > 0)
                i = -10000 - i;
        }
        return i;
    }

    /**
     * Posts the same signed fields as queryQuota and, on success, copies the parsed reply into the
     * given SessionInfo, with "" as the nickname fallback and paramInt stored as its result code.
     * It returns 0 on success, -10000 minus the server error (error 7 gives -10007), or -10000
     * minus a positive non-200 status. An empty body leaves 200 as the result.
     */
    public final int fetchUserInfo(SessionInfo paramNewAccountProfile,
            String paramString1, String paramString2, int paramInt)
            throws IOException {
        int i = -1;
        String str1 = Long.toString(System.currentTimeMillis());
        String str2 = MiscUtils.getDeviceIdPadded(this.context);
        String str3 = String.valueOf(AppVersion.getVersionCode(this.context));
        List<BasicNameValuePair> localList = new ArrayList<BasicNameValuePair>();
        localList.add(new BasicNameValuePair("user", paramString1));
        localList.add(new BasicNameValuePair("token", paramString2));
        localList.add(new BasicNameValuePair("uuid", str2));
        localList.add(new BasicNameValuePair("cv", str3));
        localList.add(new BasicNameValuePair("cnl", AppConfig.appId));
        localList.add(new BasicNameValuePair("tstamp", str1));
        long l1 = MiscUtils.crc32((paramString1 + paramString2 + str2 + str3
                + AppConfig.appId + AppConfig.appCode + str1).getBytes());
        String str4 = Long.toString(l1);
        localList.add(new BasicNameValuePair("vc", str4));
        if (this.httpClient != null) {
            HttpResponse2 localHttpResponse = new HttpResponse2();
            i = this.httpClient.postForm(userInfoUrl, localList, localHttpResponse);
            byte[] arrayOfByte;
            LoginResponse localLoginResponse;
            if (i == 200) {
                arrayOfByte = localHttpResponse.getBody();
                if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
                    String str5 = MiscUtils.bytesToString(arrayOfByte, "UTF-8");
                    // The parser instance is created and discarded; parseLoginResponse is static,
                    // so the call below does not depend on it.
                    new ResponseParser(this, (byte) 0);
                    localLoginResponse = (LoginResponse) ResponseParser
                            .parseLoginResponse(str5);
                    i = localLoginResponse.getId();
                    // A null profile is treated as a failure even when the server reports 0: error
                    // 0 with a null profile gives -10000 - 0 = -10000.
                    if ((i != 0) || (paramNewAccountProfile == null)) {
                        l1 = -10000 - i;
                        i = (int) l1;
                    } else {
                        // The reply carries no user field, so the request's user is put on the
                        // response before it is copied into the profile.
                        localLoginResponse.setUser(paramString1);
                        paramNewAccountProfile.applyUserInfo(localLoginResponse,
                                "", paramInt);
                    }
                }
            } else if (i > 0)
                i = -10000 - i;
        }
        return i;
    }

    // Posts the form and maps a non-zero server error to paramInt minus that error.
    private int postAndCheckError(String paramString,
            List<BasicNameValuePair> paramList, int paramInt) {
        // Starts at -1, which is returned for a non-200 status (the status itself is not encoded),
        // an empty body, or a body that fails to parse before "error" is read. Example: base
        // -21000 with server error 3 gives -21000 - 3 = -21003.
        int i = -1;
        HttpResponse2 localHttpResponse = new HttpResponse2();
        if (this.httpClient.postForm(paramString, paramList, localHttpResponse) == 200) {
            byte[] arrayOfByte = localHttpResponse.getBody();
            if ((arrayOfByte != null) && (arrayOfByte.length != 0)) {
                String str = MiscUtils.bytesToString(arrayOfByte, "UTF-8");
                try {
                    JSONObject localJSONObject = new JSONObject(str);
                    i = localJSONObject.getInt("error");
                    // If "token" is missing here, getString throws and is caught with i already
                    // set to 0, so the call still returns 0 without storing a token.
                    if ((paramInt == -20000) && (i == 0)) {
                        String str2 = localJSONObject.getString("token");
                        if (!TextUtils.isEmpty(str2))
                            this.token = str2;
                    }
                    if (i != 0)
                        i = paramInt - i;
                } catch (JSONException localJSONException) {
                    String str1 = localJSONException.getMessage();
                    Log2.error("alone", "e = " + str1);
                }
            }
        }
        return i;
    }

    /**
     * Sends paramString3 as "lang" and puts it first in the vc input; unlike queryQuota this form
     * has no "cv" field. Server errors map below -21000.
     */
    public final int validateEmail(String paramString1, String paramString2,
            String paramString3) {
        String str1 = MiscUtils.getDeviceIdPadded(this.context);
        String str2 = Long.toString(System.currentTimeMillis());
        long l = MiscUtils.crc32((paramString3 + paramString1 + paramString2 + str1
                + AppConfig.appId + AppConfig.appCode + str2).getBytes());
        String str3 = Long.toString(l);
        List<BasicNameValuePair> localList = new ArrayList<BasicNameValuePair>();

        localList.add(new BasicNameValuePair("lang", paramString3));

        localList.add(new BasicNameValuePair("user", paramString1));

        localList.add(new BasicNameValuePair("token", paramString2));

        localList.add(new BasicNameValuePair("uuid", str1));

        localList.add(new BasicNameValuePair("cnl", AppConfig.appId));

        localList.add(new BasicNameValuePair("tstamp", str2));

        localList.add(new BasicNameValuePair("vc", str3));
        return postAndCheckError(validateEmailUrl, localList, -21000);
    }

    /**
     * Sends paramString3 as the "code" field, which also leads the vc input; server errors map
     * below -22000, so error 4 gives -22004.
     */
    public final int confirmEmail(String paramString1, String paramString2,
            String paramString3) {
        String str1 = MiscUtils.getDeviceIdPadded(this.context);
        String str2 = Long.toString(System.currentTimeMillis());
        long l = MiscUtils.crc32((paramString3 + paramString1 + paramString2 + str1
                + AppConfig.appId + AppConfig.appCode + str2).getBytes());
        String str3 = Long.toString(l);
        List<BasicNameValuePair> localList = new ArrayList<BasicNameValuePair>();

        localList.add(new BasicNameValuePair("code", paramString3));

        localList.add(new BasicNameValuePair("user", paramString1));

        localList.add(new BasicNameValuePair("token", paramString2));

        localList.add(new BasicNameValuePair("uuid", str1));

        localList.add(new BasicNameValuePair("cnl", AppConfig.appId));

        localList.add(new BasicNameValuePair("tstamp", str2));

        localList.add(new BasicNameValuePair("vc", str3));
        return postAndCheckError(confirmEmailUrl, localList, -22000);
    }

    /**
     * Sends paramString3 as the new "nickname", which also leads the vc input; server errors map
     * below -19000.
     */
    public final int resetNickname(String paramString1, String paramString2,
            String paramString3) {
        String str1 = MiscUtils.getDeviceIdPadded(this.context);
        String str2 = Long.toString(System.currentTimeMillis());
        long l = MiscUtils.crc32((paramString3 + paramString1 + paramString2 + str1
                + AppConfig.appId + AppConfig.appCode + str2).getBytes());
        String str3 = Long.toString(l);
        List<BasicNameValuePair> localList = new ArrayList<BasicNameValuePair>();

        localList.add(new BasicNameValuePair("nickname", paramString3));

        localList.add(new BasicNameValuePair("user", paramString1));

        localList.add(new BasicNameValuePair("token", paramString2));

        localList.add(new BasicNameValuePair("uuid", str1));

        localList.add(new BasicNameValuePair("cnl", AppConfig.appId));

        localList.add(new BasicNameValuePair("tstamp", str2));

        localList.add(new BasicNameValuePair("vc", str3));
        return postAndCheckError(resetNicknameUrl, localList, -19000);
    }

    // 上报本设备的名称
    public final int updateDeviceName(String user, String token, String deviceName) {
        String uuid = MiscUtils.getDeviceIdPadded(this.context);
        String tstamp = Long.toString(System.currentTimeMillis());
        // The device name leads the vc input, followed by user, token, uuid, app id, app code and
        // timestamp; server errors map below -31000, so error 2 gives -31002.
        long vc = MiscUtils.crc32((deviceName + user + token + uuid
                + AppConfig.appId + AppConfig.appCode + tstamp).getBytes());
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("device_name", deviceName));
        params.add(new BasicNameValuePair("user", user));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("cnl", AppConfig.appId));
        params.add(new BasicNameValuePair("tstamp", tstamp));
        params.add(new BasicNameValuePair("vc", Long.toString(vc)));
        return postAndCheckError(deviceNameUrl, params, -31000);
    }

    /**
     * Sends only the common fields, with vc over user, token, uuid, app id, app code and
     * timestamp; server errors map below -23000.
     */
    public final int checkEmail(String paramString1, String paramString2) {
        String str1 = MiscUtils.getDeviceIdPadded(this.context);
        String str2 = Long.toString(System.currentTimeMillis());
        long l = MiscUtils.crc32((paramString1 + paramString2 + str1
                + AppConfig.appId + AppConfig.appCode + str2).getBytes());
        String str3 = Long.toString(l);
        List<BasicNameValuePair> localList = new ArrayList<BasicNameValuePair>();

        localList.add(new BasicNameValuePair("user", paramString1));

        localList.add(new BasicNameValuePair("token", paramString2));

        localList.add(new BasicNameValuePair("uuid", str1));

        localList.add(new BasicNameValuePair("cnl", AppConfig.appId));

        localList.add(new BasicNameValuePair("tstamp", str2));

        localList.add(new BasicNameValuePair("vc", str3));
        return postAndCheckError(checkEmailUrl, localList, -23000);
    }

    /**
     * Maps the SSO item onto the form (user id as "user", signature as "token", account name as
     * "tcnl", session token as "tapp_sign"), adds this app's signature MD5 and a fresh guid, then
     * posts to the quick-login endpoint. On success the display name becomes the nickname fallback
     * and the login type is stored as the profile's result code.
     */
    public final int loginWithSso(SSOLoginInfoItem paramSsoLoginInfoItem,
            SessionInfo paramNewAccountProfile) throws IOException {
        int resultCode = -1;
        LoginResponse localLoginResponse;
        String externEmail = paramSsoLoginInfoItem.getDisplayName();

        String uuid = MiscUtils.getDeviceIdPadded(this.context);

        String user = paramSsoLoginInfoItem.getUserId();

        String token = paramSsoLoginInfoItem.getSignature();

        String tcnl = paramSsoLoginInfoItem.getAccountName();

        String tapp_sign = paramSsoLoginInfoItem.getSessionToken();

        String app_sign = SSOLoginHelper.getSignatureMd5(this.context);

        // A new random UUID without dashes (32 hex characters) per call, so two calls in the same
        // millisecond still produce different vc values.
        String guid = UUID.randomUUID().toString().replaceAll("-", "");

        int flag = paramSsoLoginInfoItem.getLoginType();

        String tstamp = Long.toString(System.currentTimeMillis());
        List<BasicNameValuePair> localList = new ArrayList<BasicNameValuePair>();

        localList.add(new BasicNameValuePair("uuid", uuid));

        localList.add(new BasicNameValuePair("user", user));

        localList.add(new BasicNameValuePair("token", token));

        localList.add(new BasicNameValuePair("tcnl", tcnl));

        localList.add(new BasicNameValuePair("tapp_sign", tapp_sign));

        localList.add(new BasicNameValuePair("app_sign", app_sign));

        localList.add(new BasicNameValuePair("guid", guid));

        localList.add(new BasicNameValuePair("cnl", AppConfig.appId));

        localList.add(new BasicNameValuePair("tstamp", tstamp));

        long l2 = MiscUtils.crc32((uuid + user + token + tcnl + tapp_sign
                + app_sign + guid + AppConfig.appId
                + AppConfig.appCode + tstamp).getBytes());
        String str5 = Long.toString(l2);
        localList.add(new BasicNameValuePair("vc", str5));

        if (this.httpClient != null) {
            HttpResponse2 localHttpResponse = new HttpResponse2();
            resultCode = this.httpClient.postForm(quickLoginUrl,
                    localList, localHttpResponse);
            String str7;
            if (resultCode == 200) {
                byte[] arrayOfByte = localHttpResponse.getBody();
                if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
                    String str6 = MiscUtils.bytesToString(arrayOfByte,
                            "UTF-8");
                    new ResponseParser(this, (byte) 0);
                    localLoginResponse = (LoginResponse) ResponseParser
                            .parseLoginResponse(str6);
                    resultCode = localLoginResponse.getId();
                    // Success with a null profile still returns 0 here, unlike fetchUserInfo,
                    // which turns that case into -10000.
                    if (resultCode == 0) {
                        if (paramNewAccountProfile != null) {
                            localLoginResponse.setUser(user);
                            paramNewAccountProfile.applyUserInfo(
                                    localLoginResponse, externEmail,
                                    flag);
                        }
                    } else {
                        str7 = "self resultCode = " + resultCode;
                        Log2.error("login", str7);
                        // For example, a server error of 5 is returned as -29000 - 5 = -29005.
                        resultCode = -29000 - resultCode;
                    }
                } else {
                    // An empty body is only logged, so the method returns the HTTP status 200.
                    str7 = "responseBody == null";
                    Log2.error("login", str7);
                }
            } else {
                str7 = "http resultCode = " + resultCode;
                Log2.error("login", str7);
                // A status of 500 gives -29500; zero or negative codes from postForm are returned
                // unchanged.
                if (resultCode > 0)
                    resultCode = -29000 - resultCode;
            }
        }
        return resultCode;
    }

    /**
     * The vc input begins with the uuid rather than the user, and no "cv" field is sent; server
     * errors map below -30000, so error 1 gives -30001.
     */
    public final int logout(String paramString1, String paramString2) {
        String str1 = MiscUtils.getDeviceIdPadded(this.context);
        String str2 = Long.toString(System.currentTimeMillis());
        List<BasicNameValuePair> localList = new ArrayList<BasicNameValuePair>();
        localList.add(new BasicNameValuePair("uuid", str1));
        localList.add(new BasicNameValuePair("user", paramString1));
        localList.add(new BasicNameValuePair("token", paramString2));
        localList.add(new BasicNameValuePair("cnl", AppConfig.appId));
        localList.add(new BasicNameValuePair("tstamp", str2));
        long l2 = MiscUtils.crc32((str1 + paramString1 + paramString2
                + AppConfig.appId + AppConfig.appCode + str2).getBytes());

        String str3 = Long.toString(l2);
        localList.add(new BasicNameValuePair("vc", str3));

        return postAndCheckError(logoutUrl, localList, -30000);
    }
}
