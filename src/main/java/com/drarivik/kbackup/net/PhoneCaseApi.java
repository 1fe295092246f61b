/*
 * Fetches phone-case data for a device from the server and downloads files by URL, retrying each
 * request up to three times. A query sends brand, model, device, a channel value, a timestamp and
 * a checksum as a form POST. It parses brand, url and md5 from the JSON reply into a PhoneCaseInfo
 * whose status becomes 0 only on full success. HttpClient2 codes -2, -5, -6, -7 and -8 trigger a
 * retry with no delay. Any other result ends the loop at once.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.FileIoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneCaseApi {
    private Context context = null;
    private HttpClient2 httpRequester = null;
    private UserInfo callback = null;
    
    private static final String queryUrl = HttpClient2.BASE_URL + "/phone_case/query";

    /**
     * PhoneCaseApi 构造函数
     */
    public PhoneCaseApi(Context context) {
        this.context = context;
        this.httpRequester = new HttpClient2();
    }

 
    /**
     * 查询 PhoneCase，最多尝试 3 次
     *
     * @param brand
     * @param model
     * @param device
     */
    public final PhoneCaseInfo queryPhoneCase(String brand, String model, String device) {
    	// Status starts at -1 and stays there unless a reply parses completely.
    	PhoneCaseInfo ret = new PhoneCaseInfo(this);
        ret.status = -1;
        for (int i = 0; i < 3; i++) {
            // Without network the attempt is skipped at once, so three offline passes return
            // status -1 with no delay.
            if (!HttpClient2.isNetworkAvailable()) {
                continue;
            }
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            String tstamp = Long.toString(System.currentTimeMillis());
            params.add(new BasicNameValuePair("brand", brand));
            params.add(new BasicNameValuePair("model", model));
            params.add(new BasicNameValuePair("device", device));
            params.add(new BasicNameValuePair("cnl", "1"));  // 渠道号
            params.add(new BasicNameValuePair("tstamp", tstamp));  // 时间戳
            // The same tstamp string goes into both the parameter and the checksum input, so
            // changing one without the other breaks the "vc" value.
            String vc = brand + model + device + "SIGN_SALT_PLACEHOLDER" + tstamp;
            long vcValue = DeviceUtils.checksum(vc.getBytes());
            params.add(new BasicNameValuePair("vc", Long.toString(vcValue)));  // 校验码
            HttpResponse2 response = new HttpResponse2();
            int status = httpRequester.postForm(queryUrl, params, response);

            // A 200 returns at once even if the body is empty or the JSON is bad, leaving status
            // -1. If "md5" is missing, brand and url stay set while status remains -1.
            if (status == 200) {
                byte[] content = response.getBody();
                if (content != null && content.length > 0) {
                    String strText = DeviceUtils.bytesToString(content, "UTF-8");
                    try {
                        JSONObject jsonData = new JSONObject(strText);
                        ret.brand = jsonData.getString("brand");
                        ret.url = jsonData.getString("url");
                        ret.md5 = jsonData.getString("md5");
                        ret.status = 0;
                    } catch (JSONException e) {
                        KLog.error(KLogFeature.alone, e.getMessage());
                    }
                }
                return ret;
            } else if (status == -2 || status == -6 || status == -5 || status == -8 || status == -7) {
                // retry.
            } else {
                // Any status other than 200 or the retryable codes returns without another
                // attempt.
                return ret;
            }
        }
        return ret;
    }

    /**
     * 下载 PhoneCase 到文件，最多尝试 3 次
     *
     * @param url
     * @param dstFilePath
     * @return 0 表示成功
     */
    public final int downloadToFile(String url, String dstFilePath) {
        int ret = -1;
        if (httpRequester != null) {
            // One response object is reused for all attempts; only the last result is examined.
            HttpResponse2 response = new HttpResponse2();
            for (int i = 0; i < 3; i++) {
                ret = httpRequester.get(url, response);

                // Retries on the same codes as queryPhoneCase; after three retryable failures the
                // last negative code is returned unchanged.
                if (ret == -2 || ret == -6 || ret == -5 || ret == -8 || ret == -7) {
                    continue;
                } else {
                    break;
                }
            }

            // A 200 with a null body still returns 0 without writing a file.
            if (ret == 200) {
                byte[] content = response.getBody();
                if (content != null) {
                    FileIoUtil.writeBytesToFile(content, dstFilePath);
                }
                return 0;
            } else if (ret > 0) {
                // HTTP statuses are offset into the negative range: a 404 becomes -16404.
                return -16000 - ret;
            }
        }
        return ret;
    }
}
