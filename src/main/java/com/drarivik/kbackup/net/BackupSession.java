package com.drarivik.kbackup.net;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.DomainIpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds an address for a backup host whose requests fail by name, so that the request can be
 * sent to the address instead. The IP servers of DomainIpHelper are asked in their order for the
 * device's mcc; the first address one of them returns is saved for the host.
 */
final class BackupSession {

    private final Context context;
    private final HttpClient2 httpClient;

    BackupSession(Context context) {
        this.context = context;
        this.httpClient = new HttpClient2();
    }

    /**
     * Appends the address found for domain to ipOut and saves it with DomainIpHelper. code and
     * url tell the server which request failed and how. Returns the HTTP status of the last
     * server asked, or -1 when no server could be asked; ipOut stays unchanged when no address
     * came back.
     */
    public final int resolveIp(StringBuffer ipOut, String domain, int code, String url) {
        int status = -1;
        if (TextUtils.isEmpty(domain)) {
            return status;
        }

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("domain", domain));
        params.add(new BasicNameValuePair("code", Integer.toString(code)));
        params.add(new BasicNameValuePair("url", url));
        params.add(new BasicNameValuePair("uuid", DeviceUtils.getUuid(context)));
        params.add(new BasicNameValuePair("cnl", "1"));

        for (String server : DomainIpHelper.getIpServerList(ChannelUtils.getMcc(context))) {
            HttpResponse2 response = new HttpResponse2();
            status = httpClient.postForm(ServerHost.withHost("http://" + server + "/domain/ip"), params, response);
            if (status != 200 || response.getBody() == null) {
                continue;
            }
            StringCollector ips = parse(DeviceUtils.decodeString(response.getBody(), "UTF-8"));
            if (ips.getCode() == 0 && !ips.getItems().isEmpty()) {
                String ip = ips.getItems().get(0);
                DomainIpHelper.saveDomainIp(context, domain, ip);
                ipOut.append(ip);
                break;
            }
        }
        return status;
    }

    /**
     * Reads {"error": code, "ips": [...]}; malformed JSON is logged and leaves what was read.
     */
    private StringCollector parse(String text) {
        StringCollector result = new StringCollector(this, (byte) 0);
        try {
            JSONObject json = new JSONObject(text);
            result.setCode(json.getInt("error"));
            JSONArray ips = json.optJSONArray("ips");
            if (ips != null) {
                for (int i = 0; i < ips.length(); i++) {
                    result.addItem(ips.getString(i));
                }
            }
        } catch (JSONException e) {
            KLog.error(KLogFeature.backup, "BackupSession.parse " + e.getMessage());
        }
        return result;
    }
}
