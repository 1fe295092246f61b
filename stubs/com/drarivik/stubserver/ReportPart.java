/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): reports and other services: feedback, crash and log uploads, dump keys, push statistics, cards, device lookup, phone-number rules, domain IPs, report hosts and reachability checks.
 * It keeps what it is sent as received, in order; it publishes no cards (unless an operator gives
 * some), knows no device, no newer phone-number rules and no domain IPs.
 */
package com.drarivik.stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportPart implements Part {

    private final AccountServerStandIn server;
    private final List<Exchange> received = new ArrayList<Exchange>();
    /** The cards an operator gives, as CloudCardManager reads them ({lan, data:[{posid, policydata}]}); none by default. */
    public volatile JSONObject cards;

    ReportPart(AccountServerStandIn server) {
        this.server = server;
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        String path = exchange.path;
        // kept before the answer, so that a test reading it after the app's call finds it
        synchronized (received) {
            received.add(exchange);
        }
        if (path.equals("/report")) {
            // ReportTask's feedback, through ZipUploader.postMultipart
            exchange.json(new JSONObject().put("code", 0).put("msg", "ok"));
        } else if (path.startsWith("/uploadsample")) {
            // ZipUploader: crash and log zips (uploadsample, uploadsample2, uploadsample3)
            exchange.text("0");
        } else if (path.equals("/dump/publicnet/querydumpkey.php") || path.startsWith("/rpc/gcm/")
                || path.equals("/api/client/upload") || path.startsWith("/client_cloud_res/")) {
            // CrashReporter's dump key query, GcmStats and GcmRegistrar, ErrorLogUploader: a 200 is
            // all they read. DealPhoneManager: nothing published, so it keeps the rules it has.
            exchange.send(200, null);
        } else if (path.equals("/backup/getversions.php")) {
            JSONObject data = new JSONObject();
            if (cards != null) {
                data.put("cloudMsg", Integer.toHexString(cards.toString().hashCode()));
            }
            exchange.json(new JSONObject().put("data", data));
        } else if (path.equals("/api/GetCloudMsgCb")) {
            exchange.json(cards != null ? cards : new JSONObject());
        } else if (path.equals("/device/query")) {
            // TabPagerAdapter: no device is known here
            exchange.http.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.send(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><code>404</code></root>".getBytes("UTF-8"));
        } else if (path.equals("/domain/ip")) {
            // BackupSession: no IPs known, so the app keeps its host
            exchange.json(new JSONObject().put("error", 0).put("ips", new JSONArray()));
        } else {
            synchronized (received) {
                received.remove(exchange);
            }
            return false;
        }
        return true;
    }

    /** The requests received on a path, in order. */
    public List<Exchange> received(String path) {
        List<Exchange> list = new ArrayList<Exchange>();
        synchronized (received) {
            for (Exchange exchange : received) {
                if (exchange.path.equals(path)) {
                    list.add(exchange);
                }
            }
        }
        return list;
    }
}
