/*
 * Asks the check-in status endpoint about the signed-in account and reduces the JSON reply to a
 * yes/no answer. Both queries send the same signed form: the account name, the token, the padded
 * device id, a fixed channel value and a millisecond timestamp, plus a CRC32 checksum over those
 * values joined with a fixed string. Both post it through one shared HttpClient2. isNeverCheckedIn
 * first checks a per-account flag in BackupSettings and goes to the network only when that flag is
 * unset; isCheckedInToday asks the server on every call. A non-200 status, an empty body or a JSON
 * error leaves each method's default answer, true, in place.
 */
package com.drarivik.kbackup.activity.helper;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class CheckinApi {
    public static final String CHECKIN_STATUS_URL = HttpClient2.BASE_URL + "/checkin/status";
    public static final String CHECKIN_DETAIL_URL = HttpClient2.BASE_URL + "/checkin/detail";

    /**
     * Created when the class loads and shared by both static queries.
     */
    private static final HttpClient2 httpClient = new HttpClient2();

    /**
     * 是否从未签到过。
     * @return true，从未签过。
     *         false，已经签到过。
     */
    public static boolean isNeverCheckedIn() {
        // Starts as true, so network failures and unparseable replies report "never checked in".
        boolean isNeverCheckedIn = true;

        UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
        // The local flag is looked up by getUserEmail, while the request below sends
        // getAccountName as the user parameter.
        boolean hasCheckedInAccount =
                BackupSettings.getInstance(KBackupApplication.mContext).isOnceCheckedIn(userInfo.getUserEmail());
        if (!hasCheckedInAccount) {
            isNeverCheckedIn = true;
        } else {
            // 本地已记录签到过，不再请求服务器
            isNeverCheckedIn = false;
        }

        // The server is consulted only when no local check-in record exists for this account.
        if (!hasCheckedInAccount) {
            if (httpClient != null) {
                int resultCode;
                String token = userInfo.getToken();
                String uuid = DeviceUtils.getPaddedDeviceId(KBackupApplication.mContext);
                String email = userInfo.getAccountName();
                String stamp = Long.toString(System.currentTimeMillis());
                // vc is the CRC32 of email + token + uuid + the fixed string + stamp, taken over
                // the platform-default bytes and written as a decimal long. The same stamp string
                // is also sent as tstamp, so the two always match within a request.
                String vc = Long.toString(
                        DeviceUtils.crc32Checksum(
                                (email + token + uuid + "YOUR_CHECKIN_SALT" + stamp).getBytes()));

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("user", email));
                params.add(new BasicNameValuePair("token", token));
                params.add(new BasicNameValuePair("uuid", uuid));
                params.add(new BasicNameValuePair("cnl", "1"));
                params.add(new BasicNameValuePair("tstamp", stamp));
                params.add(new BasicNameValuePair("vc", vc));

                HttpResponse2 response = new HttpResponse2();
                resultCode = httpClient.postForm(CHECKIN_STATUS_URL, params, response);

                // Only an exact 200 is parsed; any other code is logged and the default stays.
                if (resultCode == 200) {
                    byte[] content = response.getBody();
                    if (content != null && content.length > 0) {
                        String respJson = DeviceUtils.decodeBytes(content, "UTF-8");
                        try {
                            JSONObject json = new JSONObject(respJson);
                            // getLong throws when checkin_day is missing or not numeric; the catch
                            // below then keeps true. Example: {"checkin_day":3} gives false, while
                            // {"checkin_day":0} keeps true.
                            long checkinDay = json.getLong("checkin_day");
                            // 有签到天数，说明签到过
                            if (checkinDay > 0) {
                                isNeverCheckedIn = false;
                            }
                        } catch (JSONException e) {
                            KLog.error(KLogFeature.alone, "transfer check in status to JSONObject error");
                        }
                    }
                } else {
                    KLog.error(KLogFeature.alone, "get is never checkin http res code err resultCode : " + resultCode);
                }
            }
        }
        return isNeverCheckedIn;
    }

    /**
     * 是否今日签到。
     */
    public static boolean isCheckedInToday() {
        // Defaults to true, so a failed request returns the same answer as a server reply of 1.
        boolean isFirstCheckinToday = true;

        UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
        if (httpClient != null) {
            int resultCode;
            String token = userInfo.getToken();
            String uuid = DeviceUtils.getPaddedDeviceId(KBackupApplication.mContext);
            String email = userInfo.getAccountName();
            String stamp = Long.toString(System.currentTimeMillis());
            String vc = Long.toString(
                    DeviceUtils.crc32Checksum(
                            (email + token + uuid + "YOUR_CHECKIN_SALT" + stamp).getBytes()));

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("user", email));
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("uuid", uuid));
            params.add(new BasicNameValuePair("cnl", "1"));
            params.add(new BasicNameValuePair("tstamp", stamp));
            params.add(new BasicNameValuePair("vc", vc));

            HttpResponse2 response = new HttpResponse2();
            // Sends the same parameter set as isNeverCheckedIn, with a fresh timestamp and
            // therefore a fresh checksum.
            resultCode = httpClient.postForm(CHECKIN_STATUS_URL, params, response);

            if (resultCode == 200) {
                byte[] content = response.getBody();
                if (content != null && content.length > 0) {
                    String respJson = DeviceUtils.decodeBytes(content, "UTF-8");
                    try {
                        JSONObject json = new JSONObject(respJson);
                        // Only exactly 1 keeps true. {"is_first_checkin":1} returns true,
                        // {"is_first_checkin":0} returns false, and a missing key throws and keeps
                        // true.
                        long isCheckinToday = json.getInt("is_first_checkin");
                        // is_first_checkin 不为1时返回false
                        if (isCheckinToday != 1) {
                            isFirstCheckinToday = false;
                        }
                    } catch (JSONException e) {
                        KLog.error(KLogFeature.alone, "transfer isCheckedInToday status to JSONObject error");
                    }
                }
            } else {
                KLog.error(KLogFeature.alone, "isCheckedInToday http res code err resultCode : " + resultCode);
            }
        }
        return isFirstCheckinToday;
    }
}
