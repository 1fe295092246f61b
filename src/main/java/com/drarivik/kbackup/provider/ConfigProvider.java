/*
 * Shares preference stores across processes through a content provider, so callers in any process
 * read and write them through one place. The static helpers pack a type code (1 boolean, 2 int, 3
 * long, 4 string), a key and a value into ContentValues and send them to a Uri whose last path
 * segment names the target store. On the provider side that segment looks up a PrefStore in the
 * map built in onCreate. update writes a value, insert reads one (the stored value or the supplied
 * default) and returns it inside the result Uri, and delete clears keys parsed out of a selection
 * string.
 */
package com.drarivik.kbackup.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.ProcessState;
import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.ConfigPreferences;
import com.drarivik.kbackup.config.PrefStore;
import com.drarivik.kbackup.net.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigProvider extends ContentProvider {

	/**
	 * Guards clientAcquired, which is shared by every helper call in the process.
	 */
	private static Object lock = new Object();
	private static boolean clientAcquired = false;
	/**
	 * Store name to store; filled once in onCreate and only read afterwards.
	 */
	private Map<String, PrefStore> providers;

	/**
	 * Column names used on both the sending and the receiving side, so renaming one must keep the
	 * two in step.
	 */
	private static String typeKey = "type";
	private static String keyName = "key";
	private static String valueKey = "value";

	public boolean onCreate() {
		// The stores must be registered here, because every request resolves its store from this
		// map.
		ProcessState.resetProcessFlags();
		initProviders();
		return true;
	};

	/**
	 * The segment is URI-encoded, so a store name with slashes or spaces stays one path segment
	 * that getLastPathSegment returns decoded.
	 */
	private static Uri buildUri(final String segment) {
		return Uri.parse("content://com.drarivik.kbackup.provider.config/" + Uri.encode(segment));
	}

	/**
	 * Runs its body at most once per process; the flag is set before the version check, so on API
	 * levels outside 16 to 18 later calls also return at once without acquiring anything.
	 */
	private static void ensureClientAcquired(final Uri uri) {
		synchronized (lock) {
			if (clientAcquired) {
				return;
			}
			clientAcquired = true;
			if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 18) {
				return;
			}
			KBackupApplication.getInstance().getContentResolver().acquireContentProviderClient(uri);
		}
	}

	/**
	 * Fire-and-forget write; the provider's return count is ignored, so a store name that is not
	 * registered is silently a no-op.
	 */
	public static void updateBoolean(final String key, final boolean value, final String type) {
		ContentValues values = new ContentValues();
		values.put(typeKey, Integer.valueOf(1));
		values.put(keyName, key);
		values.put(valueKey, Boolean.valueOf(value));
		Uri uri = buildUri(type);
		ensureClientAcquired(uri);
		KBackupApplication.getInstance().getContentResolver().update(uri, values, null, null);
	}

	public static void updateLong(final String key, final long value, final String type) {
		ContentValues values = new ContentValues();
		values.put(typeKey, Integer.valueOf(3));
		values.put(keyName, key);
		values.put(valueKey, Long.valueOf(value));
		Uri uri = buildUri(type);
		ensureClientAcquired(uri);
		KBackupApplication.getInstance().getContentResolver().update(uri, values, null, null);
	}

	public static void updateInt(final String key, final int value, final String type) {
		ContentValues values = new ContentValues();
		values.put(typeKey, Integer.valueOf(2));
		values.put(keyName, key);
		values.put(valueKey, Integer.valueOf(value));
		Uri uri = buildUri(type);
		ensureClientAcquired(uri);
		KBackupApplication.getInstance().getContentResolver().update(uri, values, null, null);
	}

	public static void updateString(final String key, final String value, final String type) {
		ContentValues values = new ContentValues();
		values.put(typeKey, Integer.valueOf(4));
		values.put(keyName, key);
		values.put(valueKey, value);
		Uri uri = buildUri(type);
		ensureClientAcquired(uri);
		KBackupApplication.getInstance().getContentResolver().update(uri, values, null, null);
	}

	/**
	 * Builds one selection naming every key, for example keys a and b give key='a' OR key='b',
	 * which delete parses back into a list.
	 */
	public static void deleteKeys(final List<String> keys, final String type) {
		// A null or empty list sends nothing to the provider.
		if (keys != null && keys.size() != 0) {
			StringBuffer selection = new StringBuffer();
			Iterator<String> iterator = keys.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					Uri uri = buildUri(type);
					ensureClientAcquired(uri);
					KBackupApplication.getInstance().getContentResolver()
							.delete(uri, selection.toString(), null);
					return;
				}
				String key = iterator.next();
				// " OR " goes only between terms, never before the first.
				if (selection.length() > 0) {
					selection.append(" OR ");
				}
				selection.append(keyName);
				// Quotes inside the key are doubled so it stays a single SQL literal
				selection.append("='").append(String.valueOf(key).replace("'", "''")).append("'");
			}
		}
	}

	/**
	 * Despite the name this reads: the provider answers with the stored long, or with this
	 * default, as the last path segment of the returned Uri.
	 */
	public static long insertLong(final String key, final long value, final String type) {
		long l = value;
		ContentValues values = new ContentValues();
		values.put(typeKey, Integer.valueOf(3));
		values.put(keyName, key);
		values.put(valueKey, Long.valueOf(l));
		Uri uri = buildUri(type);
		ensureClientAcquired(uri);
		Uri resultUri = KBackupApplication.getInstance().getContentResolver().insert(uri, values);
		if (resultUri != null) {
			String segment = resultUri.getLastPathSegment();
			// A string value of null on the provider side becomes the text "null", so that text
			// and an empty or missing segment all keep the caller's default.
			if (!TextUtils.isEmpty(segment) && !TextUtils.equals(segment, "null")) {
				l = Long.valueOf(segment).longValue();
			}
		}
		return l;
	}

	/**
	 * Works like insertLong; Boolean.valueOf gives true only for the text "true" in any case, so
	 * any other returned segment yields false.
	 */
	public static boolean insertBoolean(final String key, final boolean value, final String type) {
		Object result = Boolean.valueOf(value);
		ContentValues values = new ContentValues();
		values.put(typeKey, Integer.valueOf(1));
		values.put(keyName, key);
		values.put(valueKey, Boolean.valueOf(value));
		Uri uri = buildUri(type);
		ensureClientAcquired(uri);
		Uri resultUri = KBackupApplication.getInstance().getContentResolver().insert(uri, values);
		if (resultUri != null) {
			String segment = resultUri.getLastPathSegment();
			if (!TextUtils.isEmpty(segment) && !TextUtils.equals(segment, "null")) {
				result = Boolean.valueOf(segment);
			}
		}
		return ((Boolean) result).booleanValue();
	}

	public static int insertInt(final String key, final int value, final String type) {
		int i = value;
		ContentValues values = new ContentValues();
		values.put(typeKey, Integer.valueOf(2));
		values.put(keyName, key);
		values.put(valueKey, Integer.valueOf(i));
		Uri uri = buildUri(type);
		ensureClientAcquired(uri);
		Uri resultUri = KBackupApplication.getInstance().getContentResolver().insert(uri, values);
		if (resultUri != null) {
			String segment = resultUri.getLastPathSegment();
			if (!TextUtils.isEmpty(segment) && !TextUtils.equals(segment, "null")) {
				i = Integer.valueOf(segment).intValue();
			}
		}
		return i;
	}

	/**
	 * A stored string equal to "null" or empty cannot be told apart from a missing one here; the
	 * default is returned for both.
	 */
	public static String insertString(final String key, final String value, final String type) {
		String result = value;
		ContentValues values = new ContentValues();
		values.put(typeKey, Integer.valueOf(4));
		values.put(keyName, key);
		values.put(valueKey, result);
		Uri uri = buildUri(type);
		ensureClientAcquired(uri);
		Uri resultUri = KBackupApplication.getInstance().getContentResolver().insert(uri, values);
		if (resultUri != null) {
			String segment = resultUri.getLastPathSegment();
			if (!TextUtils.isEmpty(segment) && !TextUtils.equals(segment, "null")) {
				result = String.valueOf(segment);
			}
		}
		return result;
	}

	/**
	 * Keyed by each store's own name, so two stores with the same name would leave only the last
	 * one registered.
	 */
	private synchronized void initProviders() {
		this.providers = new HashMap<String, PrefStore>();
		PrefStore settingsStore = BackupSettings.getInstance(getContext()).getPreferences();
		PrefStore configStore = AppConfig.getInstance(getContext()).getStore();
		PrefStore userStore = UserInfo.getInstance(getContext()).getPrefs();
		this.providers.put(settingsStore.getName(), settingsStore);
		this.providers.put(configStore.getName(), configStore);
		this.providers.put(userStore.getName(), userStore);
	}

	/**
	 * Removes the keys that deleteKeys names in its selection (key='a' OR key='b') from the
	 * named store.
	 */
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		ProcessState.ensureServiceProcess();
		PrefStore store = this.providers.get(uri.getLastPathSegment());
		if (store == null || selection == null) {
			return 0;
		}
		List<String> keys = new ArrayList<String>();
		// Matches each key='...' term and allows doubled quotes inside; for example key='it''s'
		// captures it''s, which becomes it's.
		Matcher matcher = Pattern.compile(keyName + "='((?:[^']|'')*)'").matcher(selection);
		while (matcher.find()) {
			keys.add(matcher.group(1).replace("''", "'"));
		}
		((ConfigPreferences) store).clearKeys(keys);
		// Counts the keys parsed from the selection, whether or not each one was present in the
		// store.
		return keys.size();
	}

	public String getType(final Uri uri) {
		return null;
	}

	/**
	 * Acts as a read: for type 1 and key k with stored value true, the result is .../true; a
	 * missing key returns the supplied default. An unknown store returns null, which callers treat
	 * as keep the default.
	 */
	public Uri insert(final Uri uri, final ContentValues values) {
		ProcessState.ensureServiceProcess();
		Uri resultUri = null;
		String lastPathSegment = uri.getLastPathSegment();
		PrefStore store = this.providers.get(lastPathSegment);
		if (store != null) {
			int i = values.getAsInteger(typeKey).intValue();
			if (i == 1) {
				// Concatenating with "" turns a null string into "null", which the insert helpers
				// recognize.
				resultUri = buildUri("" + store.getBoolean(values.getAsString(keyName),
						values.getAsBoolean(valueKey).booleanValue()));
			} else if (i == 4) {
				resultUri = buildUri("" + store.getString(values.getAsString(keyName),
						values.getAsString(valueKey)));
			} else if (i == 2) {
				resultUri = buildUri("" + store.getInt(values.getAsString(keyName), values.getAsInteger(valueKey)
						.intValue()));
			} else if (i == 3) {
				resultUri = buildUri("" + store.getLong(values.getAsString(keyName), values.getAsLong(valueKey)
						.longValue()));
			} else {
				// An unknown type code yields an empty segment, so the caller falls back to its
				// default.
				resultUri = buildUri("");
			}
		}
		return resultUri;
	}

	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		return null;
	}

	/**
	 * Writes one typed value into the named store; the type code chooses the put method.
	 */
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		ProcessState.ensureServiceProcess();
		int i = 0;
		String lastPathSegment = uri.getLastPathSegment();
		PrefStore store = this.providers.get(lastPathSegment);
		if (store != null) {
			int j = values.getAsInteger(typeKey).intValue();
			if (j == 1) {
				store.putBoolean(values.getAsString(keyName),
						values.getAsBoolean(valueKey).booleanValue());
			} else if (j == 4) {
				store.putString(values.getAsString(keyName),
						values.getAsString(valueKey));
			} else if (j == 2) {
				store.putInt(values.getAsString(keyName),
						values.getAsInteger(valueKey).intValue());
			} else if (j == 3) {
				store.putLong(values.getAsString(keyName),
						values.getAsLong(valueKey).longValue());
			}
			// Returns 1 for any registered store, even when the type code matched no branch and
			// nothing was written.
			i = 1;
		}
		return i;
	}
}
