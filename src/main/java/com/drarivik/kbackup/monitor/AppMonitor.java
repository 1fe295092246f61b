/*
 * Polls the system for the app in the foreground and hands it to gallery and camera watchers while
 * the tip callback allows it. A single shared MonitorThread, created by the first start(), calls
 * updateForegroundComponents about once a second. That method clears and refills the static
 * foregroundComponents list, which the thread then reads under the same lock. On API 19 and below
 * the top running task is used; above it, running processes are scanned for foreground or visible
 * entries. stop() only pauses the shared thread and drops this instance's callback; the thread
 * object is never replaced.
 */
package com.drarivik.kbackup.monitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.videomove.tip.CameraAppWatcher;
import com.drarivik.kbackup.videomove.tip.GalleryAppWatcher;
import com.drarivik.kbackup.videomove.tip.TipCondition;

import java.util.ArrayList;
import java.util.List;

public final class AppMonitor {
	public enum GET_TASK_METHOD {
		RUNNING_TASKS, RECENT_TASKS, RUNNING_PROCESS
	}

	/**
	 * Shared by every AppMonitor and never reset, so a later instance's start() only wakes the
	 * thread still bound to the first owner.
	 */
	private static MonitorThread monitorThread;
	CameraAppWatcher secondaryRecorder;
	/**
	 * Passed to the process scan as its output list, so each update clears and refills it in
	 * place.
	 */
	static List<ComponentName> recentComponents = new ArrayList<ComponentName>();
	/**
	 * Holds the chosen foreground component first, then baseActivity, which can be null; every
	 * access is synchronized on the list itself.
	 */
	static List<ComponentName> foregroundComponents;
	Context context;
	static int threadCount;
	static boolean recentsQueried;
	static ResolveInfo recentsResolveInfo;
	static String toggleRecentsAction;
	static String toggleRecentsActionAlt;
	GET_TASK_METHOD getTaskMethod;
	ActivityManager activityManager;
	private TipCondition callback;
	GalleryAppWatcher componentHandler;
	private static final ComponentName recentsComponent = new ComponentName(
			"com.android.systemui", "recents.RecentsActivity");
	/**
	 * Cached result of the model check; null until isModelSm900U first runs.
	 */
	private static Boolean isSm900U = null;

	static {
		foregroundComponents = new ArrayList<ComponentName>(2);
		threadCount = 0;
		recentsQueried = false;
		recentsResolveInfo = null;
		toggleRecentsAction = "com.android.systemui.TOGGLE_RECENTS";
		toggleRecentsActionAlt = "com.android.systemui.recent.action.TOGGLE_RECENTS";
	}

	/**
	 * The ActivityManager comes from the application instance, while the given context is kept for
	 * the watchers the thread creates.
	 */
	public AppMonitor(Context context, TipCondition callback) {
		this.callback = null;
		this.getTaskMethod = GET_TASK_METHOD.RUNNING_PROCESS;
		this.context = context;
		this.activityManager = (ActivityManager) KBackupApplication
				.getInstance().getApplicationContext()
				.getSystemService("activity");
		this.callback = callback;
	}

	/**
	 * Refills foregroundComponents with the current foreground component. The list is cleared
	 * first, so when no source yields a component it stays empty and the thread skips dispatch.
	 * Any exception or error is swallowed.
	 */
	@SuppressWarnings("deprecation")
	static void updateForegroundComponents(AppMonitor monitor) {
		ResolveInfo recentsResolveInfo = null;
		if (monitor.activityManager != null) {
			try {
				synchronized (AppMonitor.foregroundComponents) {
					AppMonitor.foregroundComponents.clear();
				}
				List<ActivityManager.RunningTaskInfo> runningTasks;
				ComponentName topActivity;
				ComponentName baseActivity;
				// getRunningTasks is consulted only on API 19 and below; otherwise both activities
				// stay null.
				if (Build.VERSION.SDK_INT <= 19
						&& (runningTasks = monitor.activityManager
								.getRunningTasks(1)) != null
						&& runningTasks.size() > 0) {
					topActivity = runningTasks.get(0).topActivity;
					baseActivity = runningTasks.get(0).baseActivity;
				} else {
					baseActivity = null;
					topActivity = null;
				}
				ComponentName componentName;
				if (Build.VERSION.SDK_INT > 19) {
					final ActivityManager activityManager = monitor.activityManager;
					List<ComponentName> recentComponents = AppMonitor.recentComponents;
					// With the method set to RUNNING_PROCESS, the candidate list comes from
					// getRunningProcessComponents.
					GET_TASK_METHOD method = GET_TASK_METHOD.RUNNING_PROCESS;
					switch (method) {
					case RUNNING_TASKS: {
						final List<ActivityManager.RunningTaskInfo> runningTasks2 = activityManager
								.getRunningTasks(1);
						if (recentComponents == null) {
							recentComponents = new ArrayList<ComponentName>();
						}
						recentComponents.clear();
						if (runningTasks2 != null
								&& runningTasks2.size() > 0) {
							for (ActivityManager.RunningTaskInfo taskInfo : runningTasks2) {
								recentComponents.add(taskInfo.topActivity);
							}
							break;
						}
						recentComponents = null;
						break;
					}
					case RUNNING_PROCESS: {
						recentComponents = getRunningProcessComponents(
								activityManager, recentComponents);
						break;
					}
					case RECENT_TASKS: {
						final List<ActivityManager.RecentTaskInfo> recentTasks = activityManager
								.getRecentTasks(1, 0);
						if (recentTasks != null && recentTasks.size() > 0) {
							if (recentComponents == null) {
								recentComponents = new ArrayList<ComponentName>();
							}
							recentComponents.clear();
							for (ActivityManager.RecentTaskInfo taskInfo : recentTasks) {
								recentComponents.add(taskInfo.baseIntent
										.getComponent());
							}
							break;
						}
						recentComponents = null;
						break;
					}
					default: {
						recentComponents = null;
						break;
					}
					}
					// The first candidate becomes the foreground component; if there are none,
					// topActivity is used, which is null above API 19.
					if (recentComponents != null && recentComponents.size() > 0) {
						componentName = recentComponents.get(0);
						if (componentName != null) {
							final Context instance = KBackupApplication
									.getInstance();
							if (Build.VERSION.SDK_INT <= 19) {
								if (!AppMonitor.recentsQueried
										&& instance != null) {
									Intent intent = new Intent();
									intent.setAction(AppMonitor.toggleRecentsAction);
									Intent intent2 = new Intent();
									intent2.setAction(AppMonitor.toggleRecentsActionAlt);
									Intent[] specifics = { intent, intent2 };
									final List<ResolveInfo> queryIntentActivityOptions = instance
											.getPackageManager()
											.queryIntentActivityOptions(null,
													specifics, intent, 0);
									if (queryIntentActivityOptions != null
											&& !queryIntentActivityOptions
													.isEmpty()) {
										AppMonitor.recentsResolveInfo = queryIntentActivityOptions
												.get(0);
									}
									AppMonitor.recentsQueried = true;
								}
								recentsResolveInfo = AppMonitor.recentsResolveInfo;
							}
							// When the recents screen is on top and the keyguard is reported, use the top activity
							boolean b = false;
							// The top activity replaces a keyguard component only when the model
							// check passes and the top activity matches the resolved recents
							// activity by both class and package name.
							if (topActivity != null
									&& componentName != null
									&& recentsResolveInfo != null
									&& recentsResolveInfo.activityInfo != null
									&& recentsResolveInfo.activityInfo.name != null
									&& recentsResolveInfo.activityInfo.packageName != null) {
								b = (isModelSm900U()
										&& recentsResolveInfo.activityInfo.name
												.equals(topActivity
														.getClassName()) && recentsResolveInfo.activityInfo.packageName
											.equals(topActivity
													.getPackageName()))
										&& ("com.android.keyguard"
												.equals(componentName
														.getPackageName()));
							}
							if (b) {
								componentName = topActivity;
							}
						} else {
							componentName = topActivity;
						}
					} else {
						componentName = topActivity;
					}
				} else {
					componentName = topActivity;
				}
				// When no component was found nothing is added, so the list stays empty for this
				// round.
				if (componentName != null) {
					synchronized (AppMonitor.foregroundComponents) {
						AppMonitor.foregroundComponents.add(componentName);
						AppMonitor.foregroundComponents.add(baseActivity);
					}
				}
			} catch (Exception ex2) {
			} catch (Throwable t2) {
			}
		}
	}

	/**
	 * Reads the non-public flags field by reflection. If the info is null or the field is missing
	 * or unreadable, it returns 4, so the 0x4 tests in getRunningProcessComponents treat the bit
	 * as set.
	 */
	private static int getProcessFlags(
			ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
		int int1 = 4;
		if (runningAppProcessInfo != null) {
			try {
				int1 = runningAppProcessInfo.getClass()
						.getDeclaredField("flags").getInt(runningAppProcessInfo);
			} catch (NoSuchFieldException ex) {
			} catch (IllegalArgumentException ex2) {
			} catch (IllegalAccessException ex3) {
			}
		}
		return int1;
	}

	static boolean isModelSm900U() {
		if (AppMonitor.isSm900U == null) {
			AppMonitor.isSm900U = (Build.MODEL != null && Build.MODEL
					.equalsIgnoreCase("SM-N900U"));
		}
		return AppMonitor.isSm900U;
	}

	/**
	 * Returns the given list cleared and refilled, a new list if it was null, or null when no
	 * processes are reported. On API 19 and below, a first process whose importance is not 100
	 * (foreground) and whose flag 0x4 is set yields the fixed recents component. Otherwise
	 * processes with importance 100 or 200 (visible), reason code 0 and flag 0x4 are kept in their
	 * reported order.
	 */
	static List<ComponentName> getRunningProcessComponents(
			ActivityManager activityManager,
			List<ComponentName> recentComponents) {
		final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
				.getRunningAppProcesses();
		List<ComponentName> list = null;
		if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
			list = recentComponents;
			if (recentComponents == null) {
				list = new ArrayList<ComponentName>();
			}
			list.clear();
			if (Build.VERSION.SDK_INT <= 19
					&& runningAppProcesses.get(0).importance != 100
					&& !isModelSm900U()
					&& (getProcessFlags(runningAppProcesses.get(0)) & 0x4) > 0) {
				list.add(AppMonitor.recentsComponent);
			} else {
				for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
					boolean b = false;
					if ((getProcessFlags(runningAppProcessInfo) & 0x4) > 0) {
						b = true;
					}
					if (!((runningAppProcessInfo.importance == 100 || runningAppProcessInfo.importance == 200)
							&& runningAppProcessInfo.importanceReasonCode == 0 && b)) {
						continue;
					}
					String s;
					// The first package name is used, except for the settings process on the brand
					// matched here, where the process name is used; the same string serves as both
					// package and class.
					if (runningAppProcessInfo.pkgList != null
							&& runningAppProcessInfo.pkgList.length > 0
							&& (!Build.BRAND.toLowerCase().contains("htc") || 
							!runningAppProcessInfo.processName.toLowerCase().equals("com.android.settings"))) {
						s = runningAppProcessInfo.pkgList[0];
					} else {
						s = runningAppProcessInfo.processName;
					}
					list.add(new ComponentName(s, s));
					// Stops after two matches; the thread reads only the first entry.
					if (list.size() >= 2) {
						break;
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns true only when isTipEnabled is true, isMoving is false and isCameraActive is true; a
	 * null callback or any thrown exception gives false.
	 */
	final boolean canMonitor() {
		try {
			if (this.callback != null && this.callback.isTipEnabled()
					&& !this.callback.isMoving()
					&& this.callback.isCameraActive()) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	public final void start() {
		this.startThread();
	}

	/**
	 * After this the callback is null, so canMonitor returns false for this instance from then on.
	 */
	public final void stop() {
		AppMonitor.stopThread();
		this.callback = null;
	}

	/**
	 * Creates and starts the thread on the first call; every call also wakes it, setting it
	 * running again after a pause.
	 */
	public final void startThread() {
		if (AppMonitor.monitorThread == null) {
			(AppMonitor.monitorThread = new MonitorThread(this)).start();
		}
		AppMonitor.monitorThread.wakeUp();
	}

	public static void stopThread() {
		if (AppMonitor.monitorThread != null) {
			AppMonitor.monitorThread.pause();
		}
	}
}
