/*
 * Serves typed key-value reads and writes of a named config store across processes through the
 * ContentResolver. Static helpers on the calling side pack a type code (1 boolean, 2 int, 3 long,
 * 4 string), a key and a value into ContentValues. They address the store by a Uri whose last
 * segment is the store name. update() writes, while insert() is used for reads and sends the value
 * back inside the returned Uri. onCreate() must run first, because it builds the name-to-store map
 * that insert() and update() look up, and every helper calls acquireClient() before its resolver
 * call.
 */
package com.drarivik.user.core.config.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.SessionHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigProvider extends ContentProvider {

    /**
     * Maps each store name to its storage. initStores() fills it once with the single SdkPrefs
     * storage, keyed by its getName(), so only Uris ending in that name reach a store.
     */
    private Map<String, ConfigStorage> stores;

    /**
     * Set on the first acquireClient() call in the process at any API level, so the guarded body
     * runs at most once; reads and writes happen under lock.
     */
    private static boolean initialized = false;
    private static Object lock = new Object();

    /**
     * Column names shared by the static client helpers and the provider methods; both sides must
     * use the same three keys or lookups find nothing.
     */
    private static String typeColumn = "type";
    private static String keyColumn = "key";
    private static String valueColumn = "value";

    @Override
    public boolean onCreate() {
        SessionHolder.prepareSession();
        initStores();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    // Reads go through insert(): the stored value comes back as the last path segment of the returned Uri.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SessionHolder.releaseSession();
        // The domain is the store name that buildUri() appended on the client side; for example
        // buildUri("p_open_user_sdk_prefs") gives token + "/p_open_user_sdk_prefs", whose last
        // segment selects the store.
        String domain = uri.getLastPathSegment();
        ConfigStorage store = stores.get(domain);
        if (store == null) {
            return null;
        }
        // Concatenating onto "" turns every result into text: true becomes "true", 42 becomes
        // "42", and a null string becomes "null", which the insertXxx() helpers treat as no value;
        // an unknown type code leaves the string empty.
        String resultStr = "";
        Integer typeInt = values.getAsInteger(typeColumn);
        if (typeInt == 0x01) {
            // The value column carries the caller's default, which the store getter returns when
            // the key is absent.
            resultStr += store.getBoolean(values.getAsString(keyColumn), values.getAsBoolean(valueColumn));
        } else if (typeInt == 0x04) {
            resultStr += store.getString(values.getAsString(keyColumn), values.getAsString(valueColumn));
        } else if (typeInt == 0x02) {
            resultStr += store.getInt(values.getAsString(keyColumn), values.getAsInteger(valueColumn));
        } else if (typeInt == 0x03) {
            resultStr += store.getLong(values.getAsString(keyColumn), values.getAsLong(valueColumn));
        }
        // Uri.encode escapes characters such as '/' so the whole value stays one path segment, and
        // getLastPathSegment() on the client decodes it back; for example getInt yields 42, the
        // Uri is token + "/42", and insertInt() parses 42.
        Uri resultUri = buildUri(Uri.encode(resultStr));
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SessionHolder.releaseSession();
        String domain = uri.getLastPathSegment();
        ConfigStorage store = stores.get(domain);
        if (store == null) {
            return 0;
        }
        Integer typeInt = values.getAsInteger(typeColumn);
        if (typeInt == 0x01) {
            store.putBoolean(values.getAsString(keyColumn), values.getAsBoolean(valueColumn));
        } else if (typeInt == 0x04) {
            store.putString(values.getAsString(keyColumn), values.getAsString(valueColumn));
        } else if (typeInt == 0x02) {
            store.putInt(values.getAsString(keyColumn), values.getAsInteger(valueColumn));
        } else if (typeInt == 0x03) {
            store.putLong(values.getAsString(keyColumn), values.getAsLong(valueColumn));
        }
        // Returns 1 whenever the store exists, including for an unknown type code that wrote
        // nothing.
        return 1;
    }

    /**
     * Prefixes the suffix with SessionHolder.getToken() and a slash; only the last path segment
     * matters to callers, which is the store name on requests and the encoded result on insert()
     * replies.
     */
    private static Uri buildUri(String suffix) {
        String plainUrl = SessionHolder.getToken() + "/" + suffix;
        return Uri.parse(plainUrl);
    }

    // On API 16-18 a provider client is acquired once and kept.
    private static void acquireClient(Uri uri) {
        synchronized (lock) {
            if (!initialized) {
                initialized = true;
                if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 18) {
                    AppConfig.appContext.getContentResolver().acquireContentProviderClient(uri);
                }
            }
        }
    }

    /**
     * The write helpers run in the caller's process and reach update() through the resolver; the
     * returned row count is ignored.
     */
    public static void updateBoolean(String key, boolean value, String prefsName) {
        ContentValues cv = new ContentValues();
        cv.put(typeColumn, 0x01);
        cv.put(keyColumn, key);
        cv.put(valueColumn, value);
        Uri typeUri = buildUri(prefsName);
        acquireClient(typeUri);
        AppConfig.appContext.getContentResolver().update(typeUri, cv, null, null);
    }

    public static void updateLong(String key, long value, String prefsName) {
        ContentValues cv = new ContentValues();
        cv.put(typeColumn, 0x03);
        cv.put(keyColumn, key);
        cv.put(valueColumn, value);
        Uri typeUri = buildUri(prefsName);
        acquireClient(typeUri);
        AppConfig.appContext.getContentResolver().update(typeUri, cv, null, null);
    }

    public static void updateInt(String key, int value, String prefsName) {
        ContentValues cv = new ContentValues();
        cv.put(typeColumn, 0x02);
        cv.put(keyColumn, key);
        cv.put(valueColumn, value);
        Uri typeUri = buildUri(prefsName);
        acquireClient(typeUri);
        AppConfig.appContext.getContentResolver().update(typeUri, cv, null, null);
    }

    public static void updateString(String key, String value, String prefsName) {
        ContentValues cv = new ContentValues();
        cv.put(typeColumn, 0x04);
        cv.put(keyColumn, key);
        cv.put(valueColumn, value);
        Uri typeUri = buildUri(prefsName);
        acquireClient(typeUri);
        AppConfig.appContext.getContentResolver().update(typeUri, cv, null, null);
    }

    /**
     * Builds one selection of ORed equality tests, for example keys [a, b] give "key='a' OR
     * key='b'", with each key placed as-is between quotes. It passes the selection to the
     * provider's delete(), and a null or empty list returns without any resolver call.
     */
    public static void deleteKeys(List<String> keys, String prefsName) {
        if (keys == null || keys.size() == 0) {
            return;
        }
        StringBuffer selection = new StringBuffer();
        for (String key : keys) {
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append(keyColumn);
            selection.append("='");
            selection.append(key);
            selection.append("'");
        }
        Uri typeUri = buildUri(prefsName);
        acquireClient(typeUri);
        AppConfig.appContext.getContentResolver().delete(typeUri, selection.toString(), null);
    }

    /**
     * The read helpers send the default as the value and parse the returned Uri's last segment.
     * The default is kept when the Uri is null (no matching store) or the segment is empty or
     * "null"; for example a missing string key with a null default comes back as "null" and yields
     * null.
     */
    public static long insertLong(String key, long defaultValue, String prefsName) {
        ContentValues cv = new ContentValues();
        cv.put(typeColumn, 0x03);
        cv.put(keyColumn, key);
        cv.put(valueColumn, defaultValue);
        Uri typeUri = buildUri(prefsName);
        acquireClient(typeUri);
        Uri resultUri = AppConfig.appContext.getContentResolver().insert(typeUri, cv);
        long resultInt = defaultValue;
        if (null != resultUri) {
            String resultStr = resultUri.getLastPathSegment();
            if (!TextUtils.isEmpty(resultStr) && !TextUtils.equals(resultStr, "null")) {
                // Long.valueOf throws NumberFormatException if the segment is not a decimal long.
                resultInt = Long.valueOf(resultStr);
            }
        }
        return resultInt;
    }

    public static boolean insertBoolean(String key, boolean defaultValue, String prefsName) {
        ContentValues cv = new ContentValues();
        cv.put(typeColumn, 0x01);
        cv.put(keyColumn, key);
        cv.put(valueColumn, defaultValue);
        Uri typeUri = buildUri(prefsName);
        acquireClient(typeUri);
        Uri resultUri = AppConfig.appContext.getContentResolver().insert(typeUri, cv);
        boolean resultInt = defaultValue;
        if (null != resultUri) {
            String resultStr = resultUri.getLastPathSegment();
            if (!TextUtils.isEmpty(resultStr) && !TextUtils.equals(resultStr, "null")) {
                // Boolean.valueOf gives true only for "true" in any case, so any other non-empty
                // text yields false rather than the default.
                resultInt = Boolean.valueOf(resultStr);
            }
        }
        return resultInt;
    }

    public static int insertInt(String key, int defaultValue, String prefsName) {
        ContentValues cv = new ContentValues();
        cv.put(typeColumn, 0x02);
        cv.put(keyColumn, key);
        cv.put(valueColumn, defaultValue);
        Uri typeUri = buildUri(prefsName);
        acquireClient(typeUri);
        Uri resultUri = AppConfig.appContext.getContentResolver().insert(typeUri, cv);
        int resultInt = defaultValue;
        if (null != resultUri) {
            String resultStr = resultUri.getLastPathSegment();
            if (!TextUtils.isEmpty(resultStr) && !TextUtils.equals(resultStr, "null")) {
                resultInt = Integer.valueOf(resultStr);
            }
        }
        return resultInt;
    }

    public static String insertString(String key, String defaultValue, String prefsName) {
        ContentValues cv = new ContentValues();
        cv.put(typeColumn, 0x04);
        cv.put(keyColumn, key);
        cv.put(valueColumn, defaultValue);
        Uri typeUri = buildUri(prefsName);
        acquireClient(typeUri);
        Uri resultUri = AppConfig.appContext.getContentResolver().insert(typeUri, cv);
        String resultInt = defaultValue;
        if (null != resultUri) {
            String resultStr = resultUri.getLastPathSegment();
            if (!TextUtils.isEmpty(resultStr) && !TextUtils.equals(resultStr, "null")) {
                resultInt = String.valueOf(resultStr);
            }
        }
        return resultInt;
    }

    /**
     * Called from onCreate(). The map holds the one storage from the SdkPrefs singleton, so
     * insert() and update() act on a RoutingConfigStorage, which again picks its path by
     * SessionHolder.isLoggedIn().
     */
    private synchronized void initStores() {
        stores = new HashMap<String, ConfigStorage>();
        ConfigStorage allInOneSdk = SdkPrefs.getInstance(getContext()).getStorage();
        stores.put(allInOneSdk.getName(), allInOneSdk);
    }
}
