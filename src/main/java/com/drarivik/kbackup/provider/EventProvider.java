/*
 * Provides a named, cross-process exclusive event: a process claims an event, others see it as
 * held while the owner is still running, and only the owner can release it. Claims are stored in a
 * SharedPreferences file as the owner's pid, optionally followed by "&" and its process name. The
 * static helpers run in the caller's process and send a type code (1 create, 2 close, 3 query)
 * through ContentResolver.update. The synchronized update method does the check and the write in
 * the provider's process, and its int result is the status code returned to the caller.
 */
package com.drarivik.kbackup.provider;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.drarivik.kbackup.BmKInfoc.ConflictInfoc;

import java.util.Iterator;
import java.util.List;

public class EventProvider extends ContentProvider {
	private static boolean clientAcquired = false;

	private static Object lock = new Object();

	/**
	 * Every request goes to this one Uri; the operation is chosen by the "type" value, not by the
	 * path.
	 */
	public static final Uri eventUri = Uri.parse("content://com.drarivik.kbackup.eventprovider");

	/**
	 * Returns 240 when the claim was written, the query status (such as 241) when the event is
	 * held, 242 for an empty name, or 244 when the resolver throws IllegalArgumentException.
	 */
	public static int createEvent(final Context context, final String event) {
		int i = 242;
		if (!TextUtils.isEmpty(event)) {
			try {
				i = queryEvent(context, event);
				// This pre-check runs without the provider's lock; update repeats the check under
				// synchronization before writing.
				if (i == 240) {
					ContentValues values = new ContentValues();
					values.put("event", event);
					values.put("type", Integer.valueOf(1));
					values.put("pid", Integer.valueOf(Process.myPid()));
					values.put("pname", getProcessName(context));

					ensureClientAcquired(context);

					i = context.getContentResolver().update(eventUri, values,
							null, null);
				}
			} catch (IllegalArgumentException e) {
				ConflictInfoc.create(event, 244,
						"EventProvider.createEvent:" + e.getMessage())
						.report();
				i = 244;
			}
		} else {
			ConflictInfoc.create(event, 242, "EventProvider.createEvent:event is empty")
					.report();
		}
		return i;
	}

	/**
	 * Sends this process's pid and name so the provider can check ownership; the result is 240 on
	 * release or 243 when the caller is not the owner. An empty name gives 242 and an
	 * IllegalArgumentException gives 244.
	 */
	public static int closeEvent(final Context context, final String event) {
		int i = 242;
		if (!TextUtils.isEmpty(event)) {
			try {
				ContentValues values = new ContentValues();
				values.put("event", event);
				values.put("type", Integer.valueOf(2));
				values.put("pid", Integer.valueOf(Process.myPid()));
				values.put("pname", getProcessName(context));
				ensureClientAcquired(context);
				i = context.getContentResolver().update(eventUri, values, null, null);
			} catch (IllegalArgumentException e) {
				ConflictInfoc.create(event, 242,
						"EventProvider.closeEvent:" + e.getMessage())
						.report();
				i = 244;
			}
		} else {
			ConflictInfoc.create(event, 242, "EventProvider.closeEvent:event is empty")
					.report();
		}
		return i;
	}

	/**
	 * Only the event name is sent, because the provider compares stored owners with
	 * Binder.getCallingPid rather than with a pid in the request.
	 */
	public static int queryEvent(final Context context, final String event) {
		int i = 242;
		if (!TextUtils.isEmpty(event)) {
			try {
				ContentValues values = new ContentValues();
				values.put("event", event);
				values.put("type", Integer.valueOf(3));
				ensureClientAcquired(context);
				i = context.getContentResolver().update(eventUri, values, null, null);
			} catch (IllegalArgumentException e) {
				ConflictInfoc.create(event, 242,
						"EventProvider.queryEvent:" + e.getMessage())
						.report();
				i = 244;
			}
		} else {
			ConflictInfoc.create(event, 242, "EventProvider.queryEvent:event is empty")
					.report();
		}
		return i;
	}

	private static void ensureClientAcquired(Context context) {
		synchronized (lock) {
			if (clientAcquired) {
				return;
			}
			// The flag is set before the version check, so the acquire is attempted at most once
			// per process and only on API 16 to 18.
			clientAcquired = true;
			if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 18) {
				return;
			}
			context.getContentResolver().acquireContentProviderClient(eventUri);
		}
	}

	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	public String getType(final Uri uri) {
		return null;
	}

	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	public boolean onCreate() {
		return true;
	}

	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		return null;
	}

	public synchronized int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		// 240: event free or request done, 241: held by another running process, 243: caller is not the owner
		int i = 240;
		Context context = getContext();
		int type = values.getAsInteger("type").intValue();
		// One preferences file per package holds every event; each key is an event name and each
		// value its owner record.
		String prefsName = String.valueOf(context.getPackageName()) + "_event";
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		if (type == 1) {
			// A copy with type 3 re-runs the query inside this synchronized method, so no other
			// update call can claim the event between the check and the write below.
			ContentValues check = new ContentValues(values);
			check.put("type", Integer.valueOf(3));
			i = update(uri, check, selection, selectionArgs);
			if (i != 240) {
				return i;
			}
			String processName = values.getAsString("pname");
			// ContentValues turns the Integer pid into text; for example pid 1234 and name
			// com.example:sync give the record 1234&com.example:sync, or just 1234 when no name
			// was found.
			StringBuilder builder = new StringBuilder(values.getAsString("pid"));
			if (!TextUtils.isEmpty(processName)) {
				builder.append("&" + processName);
			}
			prefs.edit()
					.putString(values.getAsString("event"), builder.toString())
					.commit();
		} else if (type == 2) {
			// TextUtils.isDigitsOnly treats an empty string as digits, so closing an event with no
			// record compares "" with the pid and returns 243.
			String stored = prefs.getString(values.getAsString("event"),
					"");
			if (TextUtils.isDigitsOnly(stored)) {
				if (!stored.equalsIgnoreCase(values.getAsString("pid"))) {
					i = 243;
				} else {
					prefs.edit()
							.putString(values.getAsString("event"), "").commit();
					i = 240;
				}
			} else {
				// A record with both parts releases only when pid and process name both match; a
				// record with anything else returns 243.
				String[] parts = stored.split("&");
				if ((parts != null) && (parts.length >= 2)) {
					if (parts[0].equalsIgnoreCase(values.getAsString("pid"))) {
						if (parts[1].equalsIgnoreCase(values.getAsString("pname"))) {
							prefs.edit()
									.putString(values.getAsString("event"), "").commit();
							i = 240;
						} else {
							i = 243;
						}
					} else {
						i = 243;
					}
				} else {
					i = 243;
				}
			}
		} else if (type == 3) {
			String stored = prefs.getString(values.getAsString("event"),
					"");
			// Records of digits only are pid-only claims, checked by pid alone; records with a
			// name are checked by pid and name.
			if (TextUtils.isDigitsOnly(stored)) {
				// An empty record or "0" means free. A pid equal to the calling process's pid also
				// reads as free, so a process can take again an event it already holds.
				if ((TextUtils.isEmpty(stored)) || (Integer.parseInt(stored) == 0)) {
					i = 240;
				} else {
					if (!isPidRunning(stored)) {
						i = 240;
					} else {
						i = 241;
					}
				}
			} else {
				// A non-digit record that does not split into at least two parts is treated as
				// free.
				String[] parts = stored.split("&");
				if ((parts != null) && (parts.length >= 2)) {
					if (!isProcessMatch(parts[0], parts[1])) {
						i = 240;
					} else {
						i = 241;
					}
				} else {
					i = 240;
				}
			}
		}
		return i;
	}

	/**
	 * Returns true only when a running process has both this pid and this name, so a reused pid
	 * under a different process name reads as free.
	 */
	private boolean isProcessMatch(String pid, String processName) {
		boolean matched = false;
		if ((!TextUtils.isEmpty(processName)) && (!TextUtils.isEmpty(pid))) {
			String myPid = String.valueOf(Binder.getCallingPid());
			// An owner record of the calling process does not count as another live owner
			if (!myPid.equalsIgnoreCase(pid)) {
				Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager) getContext().getSystemService(
						Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
				while (iterator.hasNext()) {
					ActivityManager.RunningAppProcessInfo info = iterator.next();
					if (info.pid == Integer.parseInt(pid)
							&& info.processName.equalsIgnoreCase(processName)) {
						matched = true;
						break;
					}
				}
			}
		}
		return matched;
	}

	/**
	 * Like isProcessMatch but checks the pid alone; the caller has already ruled out an empty
	 * record and the value "0".
	 */
	private boolean isPidRunning(final String pid) {
		boolean running = false;
		if ((!TextUtils.isEmpty(pid)) && (TextUtils.isDigitsOnly(pid))) {
			if (!String.valueOf(Binder.getCallingPid()).equalsIgnoreCase(pid)) {
				List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getContext()
						.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == Integer.parseInt(pid)) {
						running = true;
						break;
					}
				}
			}
		}
		return running;
	}

	/**
	 * Scans the running processes for this pid and returns "" when none matches, which leaves the
	 * owner record as a bare pid.
	 */
	private static String getProcessName(final Context context) {
		int pid = Process.myPid();
		List processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		Iterator iterator = processes.iterator();
		String result = "";
		do {
			if (!iterator.hasNext()) {
				result = "";
				break;
			}
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) iterator
					.next();
			if (info.pid == pid) {
				result = info.processName;
				break;
			}
		} while (true);
		return result;
	}
}
