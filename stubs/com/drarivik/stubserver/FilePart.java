/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): the file servers and the
 * storage behind their upload URLs: contact photos, MMS parts and attachments by md5 (/upload),
 * the user's photo (/avatar), pictures, music (/file/upload, /file/download, /audio), videos and
 * slim copies (/v2/file), apps (/app/download) and moments (/api/picture/upload). What is stored
 * is kept per account in memory: the URLs it mints (/store/<user>/<kind>/<id>) take the PUT bytes,
 * answer their md5 as ETag and serve them back; the account's space falls as files are stored and
 * rises when deleted, and /picture/backup refuses pictures bigger than the space left.
 */
package com.drarivik.stubserver;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FilePart implements Part {

    /** HTTP status of /v2/file for a wrong token (FileTransferClient.mapServerCode: 454 -> 5). */
    private static final int STATUS_CREDENTIAL = 454;
    /** Error of /picture/backup when the pictures' size is more than the space left (BackupEngine.combineStatus: -16009, cloud space full). */
    private static final int ERROR_NO_SPACE = 9;
    /** HTTP status of /v2/file/put's first pass when the server has no copy yet: send the body. */
    private static final int STATUS_SEND_BODY = 460;

    private final AccountServerStandIn server;
    private final Map<String, Store> stores = new ConcurrentHashMap<String, Store>();
    /** The moments posted, in order. */
    public final List<Moment> moments = new CopyOnWriteArrayList<Moment>();
    /** The path prefix whose requests wait until released (null: none), and how many wait. */
    private String hold;
    private int held;

    FilePart(AccountServerStandIn server) {
        this.server = server;
    }

    /** A moment as MomentSendActivity posts it. */
    public static final class Moment {
        public final String user;
        public final String content;
        public final int angle;
        public final byte[] image;

        Moment(String user, String content, int angle, byte[] image) {
            this.user = user;
            this.content = content;
            this.angle = angle;
            this.image = image;
        }
    }

    /** An app package, as an operator puts it in the account's cloud, for /app/download to serve. */
    public void putApp(Account account, String packageName, byte[] apk) {
        Store store = store(account);
        synchronized (store) {
            store.put(account, "app/" + packageName, apk);
        }
    }

    /** The file categories (picture, audio, v2/...) of which the account's backups left entries here. */
    public Set<String> categoriesHeld(Account account) {
        Store store = store(account);
        synchronized (store) {
            return Item.kindsHeld(store.categories);
        }
    }

    /** The bytes stored under kind/id (head/key, mms/key, md5/md5, picture/md5, file/md5, v2/md5, ...), or null. */
    public byte[] stored(Account account, String kind, String id) {
        Store store = store(account);
        synchronized (store) {
            return store.blobs.get(kind + "/" + id);
        }
    }

    /** The download URL of what is stored under kind/id, or null: for records that name a file. */
    public String urlOf(Account account, String kind, String id) throws Exception {
        return stored(account, kind, id) == null ? null : mint(account, kind, id);
    }

    /** Holds the requests whose path starts with the prefix until the next call; null releases them. */
    public synchronized void hold(String prefix) {
        hold = prefix;
        notifyAll();
    }

    /** How many requests the hold keeps waiting. */
    public synchronized int held() {
        return held;
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        String path = exchange.path;
        synchronized (this) {
            held++;
            while (hold != null && path.startsWith(hold)) {
                wait();
            }
            held--;
        }
        if (path.startsWith("/store/")) {
            blob(exchange);
            return true;
        }
        if (path.equals("/v1/api/picture/upload")) {
            moment(exchange);
            return true;
        }
        boolean v2 = path.startsWith("/v2/file/");
        if (!v2 && !path.matches("/v1/(contact/head/upload|mms/upload|upload|picture/(backup|uploaded|restore|download|delete)"
                + "|file/upload/(request|complete)|file/download|audio/(backup|restore|delete)|app/download|avatar/(apply|success))")) {
            return false;
        }
        Account account = server.signedIn(exchange);
        if (account == null) {
            if (v2) {
                exchange.send(STATUS_CREDENTIAL, null);
            } else {
                exchange.json(new JSONObject().put("error", AccountServerStandIn.ERROR_CREDENTIAL).put("message", "wrong token"));
            }
            return true;
        }
        Store store = store(account);
        synchronized (store) {
            if (v2) {
                return v2(exchange, account, store, path.substring("/v2/file/".length()));
            }
            JSONObject reply = new JSONObject().put("error", 0);
            String list = exchange.get("list");
            switch (path.substring(4)) {
                case "contact/head/upload":
                    reply.put("secure_key", account.secureKey).put("data", keyUrls(account, "head", new JSONArray(list), "key"));
                    break;
                case "mms/upload":
                    reply.put("secure_key", account.secureKey).put("data", keyUrls(account, "mms", new JSONArray(list), null));
                    break;
                case "upload":
                    reply.put("data", md5Urls(account, store, new JSONArray(list)));
                    break;
                case "picture/backup":
                    if (exchange.getLong("size", 0) > account.leftSize()) {
                        reply.put("error", ERROR_NO_SPACE);
                        break;
                    }
                    reply.put("secure_key", account.secureKey).put("data", pictureUrls(account, store, new JSONArray(list)));
                    break;
                case "picture/uploaded":
                    reply.put("fails", pictureUploaded(store, new JSONArray(list))).put("time", Long.toString(store.now()));
                    break;
                case "picture/restore":
                    reply.put("secure_key", account.secureKey).put("time", Long.toString(store.now()))
                            .put("data", changed(account, store, "picture", exchange.get("ct")));
                    break;
                case "picture/download":
                    reply.put("secure_key", account.secureKey).put("data", pictureDownloads(account, store, new JSONArray(list)));
                    break;
                case "picture/delete":
                    reply.put("rm_keys", delete(account, store, "picture", new JSONArray(list), "picture"));
                    reply.put("time", Long.toString(store.now()));
                    break;
                case "file/upload/request":
                    reply.put("data", uploadRequest(account, store, new JSONArray(list)));
                    break;
                case "file/upload/complete":
                    reply.put("data", uploadComplete(store, new JSONArray(list)));
                    break;
                case "file/download":
                    reply.put("data", fileDownloads(account, store, new JSONArray(list)));
                    break;
                case "audio/backup":
                    reply.put("data", audioBackup(store, new JSONArray(list))).put("time", Long.toString(store.now()));
                    break;
                case "audio/restore":
                    reply.put("time", Long.toString(store.now())).put("data", changed(account, store, "audio", exchange.get("ct")));
                    break;
                case "audio/delete":
                    reply.put("data", delete(account, store, "audio", new JSONArray(list), "file")).put("time", Long.toString(store.now()));
                    break;
                case "avatar/apply":
                    reply.put("avatar_url", mint(account, "avatar", "face"));
                    break;
                case "avatar/success":
                    break;
                case "app/download":
                    reply.put("data", appDownloads(account, store, new JSONArray(list)));
                    break;
            }
            exchange.json(reply);
        }
        return true;
    }

    /** The minted URLs: PUT stores the body (at ?offset= for a block) and answers its md5; GET serves it. */
    private void blob(Exchange exchange) throws Exception {
        String[] parts = exchange.path.split("/", 5);
        Account account = parts.length == 5 ? server.account(parts[2]) : null;
        if (account == null) {
            exchange.send(404, null);
            return;
        }
        Store store = store(account);
        String name = parts[3] + "/" + parts[4];
        byte[] bytes;
        synchronized (store) {
            if (exchange.method.equals("PUT")) {
                bytes = exchange.body;
                if (exchange.get("offset") != null) {
                    int offset = (int) exchange.getLong("offset", 0);
                    byte[] old = store.blobs.getOrDefault(name, new byte[0]);
                    bytes = Arrays.copyOf(old, Math.max(old.length, offset + exchange.body.length));
                    System.arraycopy(exchange.body, 0, bytes, offset, exchange.body.length);
                }
                store.put(account, name, bytes);
                exchange.http.getResponseHeaders().set("ETag", "\"" + md5(exchange.body) + "\"");
                exchange.send(200, null);
                return;
            }
            bytes = store.blobs.get(name);
        }
        send(exchange, bytes);
    }

    /** Serves stored bytes, the part a Range header asks for (HttpClient2.downloadRange, getDatas). */
    private static void send(Exchange exchange, byte[] bytes) throws Exception {
        if (bytes == null) {
            exchange.send(404, null);
            return;
        }
        String range = exchange.header("Range");
        if (range != null && range.matches("bytes=\\d+-\\d+")) {
            String[] ends = range.substring(6).split("-");
            int from = (int) Math.min(Long.parseLong(ends[0]), bytes.length);
            int to = (int) Math.min(Long.parseLong(ends[1]) + 1, bytes.length);
            exchange.http.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + bytes.length);
            exchange.send(206, Arrays.copyOfRange(bytes, from, Math.max(from, to)));
        } else {
            exchange.send(200, bytes);
        }
    }

    /** HttpUploader: a multipart post of the moment's text and picture; ret 0 is sent. */
    private void moment(Exchange exchange) throws Exception {
        Account account = server.signedIn(exchange);
        if (account == null) {
            exchange.json(new JSONObject().put("ret", AccountServerStandIn.ERROR_CREDENTIAL));
            return;
        }
        moments.add(new Moment(account.user, exchange.get("content"), (int) exchange.getLong("angel", 0),
                exchange.files.get("image_0")));
        exchange.json(new JSONObject().put("ret", 0));
    }

    /** KeyUrlResponseParser: an upload URL for each contact photo (list of {key}) or MMS (list of keys). */
    private JSONArray keyUrls(Account account, String kind, JSONArray list, String field) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            String key = field == null ? list.getString(i) : list.getJSONObject(i).getString(field);
            data.put(new JSONObject().put("key", key).put("url", mint(account, kind, key)));
        }
        return data;
    }

    /** MapResponseParser: upload URLs for the md5s the account has no copy of yet. */
    private JSONArray md5Urls(Account account, Store store, JSONArray list) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            String md5 = list.getJSONObject(i).getString("md5");
            if (!store.blobs.containsKey("md5/" + md5)) {
                data.put(new JSONObject().put("md5", md5).put("url", mint(account, "md5", md5)));
            }
        }
        return data;
    }

    /**
     * PictureBackupEngine.uploadAndVerify: status 3 for a picture the cloud holds already, 1 for one
     * whose bytes it holds (only /picture/uploaded follows), 0 for one to upload to url and turl_*.
     */
    private JSONArray pictureUrls(Account account, Store store, JSONArray list) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = new JSONObject(list.getJSONObject(i).toString());
            String md5 = item.getString("md5");
            Item old = store.items("picture").get(item.getString("key"));
            boolean stored = store.blobs.containsKey("picture/" + md5);
            int status = !stored ? 0 : old != null && old.json.optInt("deleted") == 0 && md5.equals(old.json.optString("md5")) ? 3 : 1;
            item.put("url", mint(account, "picture", md5)).put("url_ts", mint(account, "picture", md5));
            item.put("turl_1", mint(account, "thumb", md5 + "_1")).put("turl_2", mint(account, "thumb", md5 + "_2"));
            data.put(item.put("deleted", 0).put("status", status).put("orientation", item.optInt("orientation")));
        }
        return data;
    }

    /** PictureBackupTransfer.backupPicture: the pictures whose bytes arrived are kept; the others are fails. */
    private static JSONArray pictureUploaded(Store store, JSONArray list) throws Exception {
        JSONArray fails = new JSONArray();
        long stamp = store.next();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (store.blobs.containsKey("picture/" + item.getString("md5"))) {
                store.items("picture").put(item.getString("key"), new Item(item.put("deleted", 0), stamp));
            } else {
                fails.put(item.getString("key"));
            }
        }
        return fails;
    }

    /** PictureRestoreTransfer: the download URLs of each md5 asked for that is stored. */
    private JSONArray pictureDownloads(Account account, Store store, JSONArray list) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (store.blobs.containsKey("picture/" + list.getString(i))) {
                data.put(pictureLinks(account, store, new JSONObject().put("md5", list.getString(i)), list.getString(i)));
            }
        }
        return data;
    }

    /** A picture's url and the URLs of those of its thumbnails (turl_1 small, turl_2 middle) that are stored. */
    private JSONObject pictureLinks(Account account, Store store, JSONObject item, String md5) throws Exception {
        item.put("url", mint(account, "picture", md5));
        for (String n : new String[] {"_1", "_2"}) {
            item.put("turl" + n, store.blobs.containsKey("thumb/" + md5 + n) ? mint(account, "thumb", md5 + n) : null);
        }
        return item;
    }

    /** The items of a category changed since ct (pictures, music), deleted ones marked, with their file's URL. */
    private JSONArray changed(Account account, Store store, String category, String ct) throws Exception {
        long since = ct == null || ct.isEmpty() ? 0 : Long.parseLong(ct);
        JSONArray data = new JSONArray();
        for (Item item : store.items(category).values()) {
            if (item.stamp > since) {
                JSONObject json = new JSONObject(item.json.toString());
                if (category.equals("picture")) {
                    pictureLinks(account, store, json, json.getString("md5"));
                } else {
                    json.put("url", mint(account, "file", json.getString("md5")));
                }
                data.put(json);
            }
        }
        return data;
    }

    /**
     * /picture/delete (list of {key, md5}) and /audio/delete (list of keys): the items stay, marked
     * deleted, and a file no live item shares any more is freed. Answers each key with status 0.
     */
    private JSONArray delete(Account account, Store store, String category, JSONArray list, String kind) throws Exception {
        long stamp = store.next();
        JSONArray done = new JSONArray();
        Map<String, Item> items = store.items(category);
        for (int i = 0; i < list.length(); i++) {
            String key = list.get(i) instanceof JSONObject ? list.getJSONObject(i).getString("key") : list.getString(i);
            Item old = items.get(key);
            if (old == null) {
                continue;
            }
            items.put(key, new Item(old.json.put("deleted", 1), stamp));
            String md5 = old.json.getString("md5");
            boolean shared = false;
            for (Item other : items.values()) {
                shared |= other.json.optInt("deleted") == 0 && md5.equals(other.json.optString("md5"));
            }
            if (!shared) {
                store.remove(account, kind + "/" + md5);
                store.remove(account, "thumb/" + md5 + "_1");
                store.remove(account, "thumb/" + md5 + "_2");
            }
            done.put(new JSONObject().put("key", key).put("status", 0));
        }
        return done;
    }

    /** FileUploadTransfer.applyUpload: a block URL per chunk of each file the account has no copy of. */
    private JSONArray uploadRequest(Account account, Store store, JSONArray list) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject file = list.getJSONObject(i);
            String md5 = file.getString("md5");
            boolean stored = md5.equals(md5(store.blobs.get("file/" + md5)));
            JSONArray urls = new JSONArray();
            JSONArray chunks = file.optJSONArray("chunks");
            for (int c = 0; !stored && chunks != null && c < chunks.length(); c++) {
                JSONObject chunk = chunks.getJSONObject(c);
                urls.put(new JSONObject(chunk.toString()).put("url", mint(account, "file", md5) + "?offset=" + chunk.getLong("offset")));
            }
            data.put(new JSONObject().put("md5", md5).put("bucket_key", md5).put("uploadid", md5)
                    .put("encrypt_key", "").put("need_upload", stored ? 0 : 1).put("urls", urls));
        }
        return data;
    }

    /** FileUploadTransfer.checkUploadComplete: status 0 when the blocks make up the file. */
    private static JSONArray uploadComplete(Store store, JSONArray list) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            String md5 = list.getJSONObject(i).getString("md5");
            data.put(new JSONObject().put("md5", md5).put("status", md5.equals(md5(store.blobs.get("file/" + md5))) ? 0 : 1));
        }
        return data;
    }

    /** FileDownloadTransfer.getDownloadURLs: the URL of each md5 asked for that is stored. */
    private JSONArray fileDownloads(Account account, Store store, JSONArray list) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            String md5 = list.getJSONObject(i).getString("md5");
            if (store.blobs.containsKey("file/" + md5)) {
                data.put(new JSONObject().put("md5", md5).put("url", mint(account, "file", md5)).put("encrypt_key", ""));
            }
        }
        return data;
    }

    /** MusicBackupTransfer.backupMusic: each song is kept (status 0) once its file is stored. */
    private static JSONArray audioBackup(Store store, JSONArray list) throws Exception {
        long stamp = store.next();
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject song = list.getJSONObject(i);
            boolean stored = store.blobs.containsKey("file/" + song.getString("md5"));
            if (stored) {
                store.items("audio").put(song.getString("key"), new Item(song.put("deleted", 0), stamp));
            }
            data.put(new JSONObject().put("key", song.getString("key")).put("status", stored ? 0 : 1));
        }
        return data;
    }

    /** NetTaskManager.fetchChunkUrls: the stored app of each package asked for, as one chunk. */
    private JSONArray appDownloads(Account account, Store store, JSONArray list) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            byte[] apk = store.blobs.get("app/" + list.getString(i));
            if (apk != null) {
                JSONObject chunk = new JSONObject().put("offset", 0).put("url", mint(account, "app", list.getString(i)))
                        .put("size", apk.length).put("sha", digest("SHA-1", apk));
                data.put(new JSONObject().put("url", new JSONArray().put(chunk)));
            }
        }
        return data;
    }

    /** FileTransferClient: put (two passes), get, list and delete of a category's (tid) files. */
    private boolean v2(Exchange exchange, Account account, Store store, String action) throws Exception {
        Map<String, Item> files = store.items("v2/" + exchange.get("tid"));
        String key = exchange.get("key");
        Item item = key == null ? null : files.get(key);
        JSONObject reply = new JSONObject().put("error", 0);
        switch (action) {
            case "put":
                String md5 = exchange.get("md5");
                if (exchange.body.length > 0 && md5.equals(md5(exchange.body))) {
                    store.put(account, "v2/" + md5, exchange.body);
                } else if (!store.blobs.containsKey("v2/" + md5)) {
                    exchange.send(STATUS_SEND_BODY, null);
                    return true;
                }
                files.put(key, new Item(new JSONObject().put("key", key).put("md5", md5).put("size", exchange.getLong("size", 0))
                        .put("metadata", exchange.header("metadata")).put("deleted", 0), store.next()));
                reply.put("data", new JSONObject());
                break;
            case "get":
                if (item == null || item.json.optInt("deleted") == 1) {
                    exchange.send(404, null);
                } else {
                    exchange.http.getResponseHeaders().set("metadata", item.json.getString("metadata"));
                    send(exchange, "1".equals(exchange.get("response_type")) ? new byte[0]
                            : store.blobs.get("v2/" + item.json.getString("md5")));
                }
                return true;
            case "list":
                long since = exchange.getLong("ct", 0);
                long limit = exchange.getLong("limit", Long.MAX_VALUE);
                TreeMap<Long, Item> byCt = new TreeMap<Long, Item>();
                for (Item file : files.values()) {
                    if (file.stamp > since) {
                        byCt.put(file.stamp, file);
                    }
                }
                JSONArray list = new JSONArray();
                long max = since;
                for (Item file : byCt.values()) {
                    if (list.length() < limit) {
                        list.put(new JSONObject(file.json.toString()).put("ct", file.stamp));
                        max = file.stamp;
                    }
                }
                reply.put("data", new JSONObject().put("max_ct", max).put("files", list));
                break;
            case "delete":
                JSONObject done = new JSONObject();
                for (String each : exchange.get("keys").split(",")) {
                    JSONArray one = new JSONArray().put(each);
                    done.put(each, delete(account, store, "v2/" + exchange.get("tid"), one, "v2").length() == 1 ? 0 : 1);
                }
                reply.put("data", done);
                break;
            default:
                return false;
        }
        exchange.json(reply);
        return true;
    }

    private Store store(Account account) {
        return stores.computeIfAbsent(account.user, user -> new Store());
    }

    /** A URL of the stand-in where kind/id of the account is stored and served. */
    private String mint(Account account, String kind, String id) throws Exception {
        return server.getHost() + "/store/" + URLEncoder.encode(account.user, "UTF-8") + "/" + kind + "/" + URLEncoder.encode(id, "UTF-8");
    }

    static String md5(byte[] bytes) throws Exception {
        return bytes == null ? null : digest("MD5", bytes);
    }

    private static String digest(String algorithm, byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** One account's stored files by kind/id, its items by category, and its clock. */
    private static final class Store {
        final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
        private final Map<String, Map<String, Item>> categories = new HashMap<String, Map<String, Item>>();
        private long clock;

        long now() {
            return Math.max(clock, 1);
        }

        /** A stamp later than every earlier one. */
        long next() {
            clock = Math.max(System.currentTimeMillis(), clock + 1);
            return clock;
        }

        Map<String, Item> items(String category) {
            return categories.computeIfAbsent(category, c -> new HashMap<String, Item>());
        }

        void put(Account account, String name, byte[] bytes) {
            byte[] old = blobs.put(name, bytes);
            account.use(bytes.length - (old == null ? 0 : old.length));
        }

        void remove(Account account, String name) {
            byte[] old = blobs.remove(name);
            if (old != null) {
                account.use(-old.length);
            }
        }
    }
}
