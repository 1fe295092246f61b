/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): the records' backup, restore, delete, checkup_keys and pack/backup (contacts, groups, SMS, MMS, call log, alarms, bookmarks, dictionary, settings, calendar), stored per account.
 */
package com.drarivik.stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecordPart implements Part {

    /** Each records path under /v1 and the type name the app gives it in checkup_keys and pack/backup. */
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        for (String type : new String[] {"contact", "sms", "mms", "calllog", "clock", "bookmark", "dictionary",
                "preference", "event"}) {
            TYPES.put("/v1/" + type + "/", type);
        }
        TYPES.put("/v1/contact/group/", "contactg");
    }

    private final AccountServerStandIn server;
    private final Map<String, Store> stores = new ConcurrentHashMap<String, Store>();

    RecordPart(AccountServerStandIn server) {
        this.server = server;
    }

    /** The record types (contact, sms, clock, ...) of which the account's backups left items here. */
    public Set<String> typesHeld(Account account) {
        Store store = stores.computeIfAbsent(account.user, user -> new Store());
        synchronized (store) {
            return Item.kindsHeld(store.types);
        }
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        int slash = exchange.path.lastIndexOf('/');
        String type = TYPES.get(exchange.path.substring(0, slash + 1));
        String action = exchange.path.substring(slash + 1);
        boolean pack = exchange.path.equals("/v1/pack/backup");
        boolean checkup = exchange.path.equals("/v1/checkup_keys");
        if (!pack && !checkup && (type == null || !action.matches("backup|restore|delete"))) {
            return false;
        }
        Account account = server.signedIn(exchange);
        if (account == null) {
            exchange.json(new JSONObject().put("error", AccountServerStandIn.ERROR_CREDENTIAL).put("message", "wrong token"));
            return true;
        }
        Store store = stores.computeIfAbsent(account.user, user -> new Store());
        JSONObject reply;
        synchronized (store) {
            if (pack) {
                reply = pack(store, exchange.get("data"));
            } else if (checkup) {
                reply = checkup(store, new JSONArray(exchange.get("list")));
            } else if (action.equals("backup")) {
                reply = backup(store, type, new JSONArray(exchange.get("list")));
            } else if (action.equals("delete")) {
                reply = delete(store, type, new JSONArray(exchange.get("list")));
            } else {
                reply = restore(account, store, type, exchange.get("ct"));
            }
        }
        exchange.json(reply);
        return true;
    }

    /** BatchResponseParser: every item is stored under its key (settings under their type) as sent. */
    private JSONObject backup(Store store, String type, JSONArray list) throws Exception {
        long stamp = store.next();
        JSONArray success = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            String key = item.optString("key", item.optString("type"));
            store.put(type, key, item.put("deleted", 0), stamp);
            success.put(key);
        }
        return reply(stamp).put("success", success).put("fails", new JSONArray());
    }

    /** DeleteResponseParser: the items stay, marked deleted, so that later restores and checkups report them. */
    private JSONObject delete(Store store, String type, JSONArray keys) throws Exception {
        long stamp = store.next();
        for (int i = 0; i < keys.length(); i++) {
            Item old = store.items(type).get(keys.getString(i));
            JSONObject item = old == null ? new JSONObject().put("key", keys.getString(i)) : old.json;
            store.put(type, keys.getString(i), item.put("deleted", 1), stamp);
        }
        return reply(stamp).put("success", keys).put("fails", new JSONArray());
    }

    /** RestoreClient and CalendarBackupTransfer: the items changed since ct, deleted ones marked. */
    private JSONObject restore(Account account, Store store, String type, String ct) throws Exception {
        long since = parse(ct);
        JSONArray data = new JSONArray();
        for (Item item : store.items(type).values()) {
            if (item.stamp > since) {
                data.put(withFileUrl(account, type, item.json));
            }
        }
        return reply(store.now()).put("secure_key", account.secureKey).put("data", data);
    }

    /** The download URL of the file a record names (photo, MMS attachments, alarm tone, favicon) once FilePart holds it. */
    private JSONObject withFileUrl(Account account, String type, JSONObject item) throws Exception {
        FilePart files = server.filePart;
        if (type.equals("contact")) {
            item.put("url", files.urlOf(account, "head", item.getString("key")));
        } else if (type.equals("mms")) {
            item.put("url", files.urlOf(account, "mms", item.getString("key")));
        } else if (type.equals("clock")) {
            item.put("url", files.urlOf(account, "md5", item.optString("alert_md5")));
        } else if (type.equals("bookmark")) {
            item.put("favicon_url", files.urlOf(account, "md5", item.optString("favicon_md5")));
        }
        return item;
    }

    /** How many records of the type the account keeps, those deleted left out. */
    public int count(Account account, String type) {
        Store store = stores.computeIfAbsent(account.user, user -> new Store());
        int count = 0;
        synchronized (store) {
            for (Item item : store.items(type).values()) {
                count += item.json.optInt("deleted") == 0 ? 1 : 0;
            }
        }
        return count;
    }

    /** UserStatusFetcher: the stamp of each type's latest change, and the settings backed up. */
    JSONObject status(Account account, JSONObject reply) throws Exception {
        Store store = stores.computeIfAbsent(account.user, user -> new Store());
        JSONObject versions = new JSONObject();
        JSONArray preference = new JSONArray();
        synchronized (store) {
            for (Map.Entry<String, Map<String, Item>> type : store.types.entrySet()) {
                long latest = 0;
                for (Item item : type.getValue().values()) {
                    latest = Math.max(latest, item.stamp);
                }
                versions.put(type.getKey(), format(latest));
            }
            for (Item item : store.items("preference").values()) {
                if (item.json.getInt("deleted") == 0) {
                    preference.put(item.json);
                }
            }
        }
        return reply.put("backup-versions", versions).put("preference", preference);
    }

    /** CloudVersionChecker: per type asked, the keys changed since its rv and whether each is deleted. */
    private JSONObject checkup(Store store, JSONArray list) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            String type = list.getJSONObject(i).getString("type");
            String rv = list.getJSONObject(i).optString("rv");
            if (!TYPES.containsValue(type)) {
                continue;
            }
            long since = parse(rv);
            JSONArray keys = new JSONArray();
            for (Map.Entry<String, Item> entry : store.items(type).entrySet()) {
                if (entry.getValue().stamp > since) {
                    keys.put(new JSONObject().put("key", entry.getKey()).put("deleted", entry.getValue().json.getInt("deleted")));
                }
            }
            data.put(new JSONObject().put("type", type).put("new_rv", format(store.now())).put("old_rv", rv).put("keys", keys));
        }
        return new JSONObject().put("error", 0).put("data", data);
    }

    /** BackupClient.uploadPackData: data is the types' lists as one gzipped, Base64-encoded JSON object. */
    private JSONObject pack(Store store, String data) throws Exception {
        byte[] json = Exchange.readAll(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data))));
        JSONObject lists = new JSONObject(new String(json, StandardCharsets.UTF_8));
        JSONObject results = new JSONObject();
        for (Iterator<String> types = lists.keys(); types.hasNext(); ) {
            String type = types.next();
            results.put(type, backup(store, type, lists.getJSONArray(type)));
        }
        return reply(store.now()).put("data", results);
    }

    private static JSONObject reply(long stamp) throws Exception {
        return new JSONObject().put("error", 0).put("time", format(stamp));
    }

    /** The app compares stamps as yyyy-MM-dd HH:mm:ss in its own time zone (TimeUtils.parseTime). */
    private static String format(long stamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(stamp));
    }

    /** An empty or unreadable stamp asks for everything. */
    private static long parse(String stamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stamp).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** One account's records by type and key, and its clock: whole seconds, one later for every change. */
    private static final class Store {
        private final Map<String, Map<String, Item>> types = new HashMap<String, Map<String, Item>>();
        private long clock;

        long now() {
            if (clock == 0) {
                clock = System.currentTimeMillis() / 1000 * 1000;
            }
            return clock;
        }

        long next() {
            clock = Math.max(System.currentTimeMillis() / 1000 * 1000, clock + 1000);
            return clock;
        }

        Map<String, Item> items(String type) {
            return types.computeIfAbsent(type, t -> new HashMap<String, Item>());
        }

        void put(String type, String key, JSONObject json, long stamp) {
            items(type).put(key, new Item(json, stamp));
        }
    }
}
