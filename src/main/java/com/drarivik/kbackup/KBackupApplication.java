/*
 * Process-wide Android application object: the constructor publishes the instance and context
 * through static holders, and onCreate sets up logging and settings, then branches by process. In
 * the SSO login process it copies the stored account into the user SDK session and stops;
 * elsewhere it prepares backup paths and the package cache, checks that the APK and its
 * version.ini asset are usable, and starts crash reporting and analytics. It also tracks
 * activities in a locked list whose last entry counts as foreground, and hands out a main-thread
 * handler and the core service.
 */
package com.drarivik.kbackup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.activity.LoadingIndicator;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.kbackup.utils.BackupPathManager;
import com.drarivik.kbackup.utils.PackageInfoCache;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.sdk.LogForwarder;
import com.drarivik.user.core.sdk.ssologin.SSOLoginHelper;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class KBackupApplication extends Application {
    /**
     * Static copy of the application context, assigned in the constructor so code running before
     * onCreate can already read it.
     */
    public static Context mContext = null;
    private static KBackupApplication theApp;
    /**
     * Activities in the order addActivity received them; every access locks this list, and the
     * last element is treated as the foreground activity.
     */
    private final ArrayList<Activity> activities = new ArrayList<Activity>();
    private Handler mHandler = null;
    /**
     * Wall-clock start time; stays 0 in the SSO login process and whenever onCreate fails before
     * the crash reporter setup.
     */
    private long mTimeStartApp = 0;
    /**
     * Null until onCreate reads the configuration or a configuration change arrives;
     * getPhoneLocale then asks the resources directly.
     */
    private Locale mPhoneLocale = null;
    /**
     * Static, yet guarded by the instance monitor in setCoreService and getCoreService, the same
     * lock getHandler takes.
     */
    private static KBackupCoreService mCoreService = null;
    public boolean isGoogleAccountUseful = false;
    private String mProcName = "";

    public ArrayList<Activity> getActivities() {
        return activities;
    }

    public static KBackupApplication getInstance() {
        return theApp;
    }

    /**
     * theApp and the context holders are set at construction, before onCreate runs: the host may
     * create the manifest's providers and receivers before onCreate, and their classes keep the
     * context they find. getInstance returns null only before this instance exists.
     */
    public KBackupApplication() {
        super();
        theApp = this;
        mContext = this;
        AppContextHolder.context = this;
    }

    public void onCreate() {
        super.onCreate();

        // Resolved and registered before anything else; isUiProcess is asked later, only after the
        // process has been registered with ProcessState here.
        mProcName = readProcessName();
        ProcessState.setCurrentProcess(mProcName);

        KLog.init(KBackupLogConfig.getInstance());
        BackupSettings backupSettings = BackupSettings.getInstance(this);
        if (backupSettings.isDebugEnable()) {
            KLog.clearLogs();
        }

        LogForwarder.install(mContext);
        // In the SSO login process the account stored in UserInfo is copied field by field into a
        // fresh SessionInfo and handed to the UserManager; the early return skips path setup, the
        // asset check, crash reporting and analytics there.
        if (SSOLoginHelper.isSsoLoginProcess(mContext)) {
            UserInfo userInfo = UserInfo.getInstance(mContext);
            SessionInfo sessionInfo = new SessionInfo();
            sessionInfo.setUser(userInfo.getAccountName());
            sessionInfo.setResultCode(userInfo.getAccountType());
            sessionInfo.setNickname(userInfo.getDisplayName());
            sessionInfo.setEmail(userInfo.getUserEmail());
            sessionInfo.setEmailValidated(userInfo.getUserEmailVerified());
            sessionInfo.setSecureKey(userInfo.getSecureKey());
            sessionInfo.setLeftSize(userInfo.getSpaceLeftSize());
            sessionInfo.setQuota(userInfo.getSpaceQuota());
            sessionInfo.setToken(userInfo.getToken());
            sessionInfo.setAvatarUrl(userInfo.getUserFacePath());

            UserManager userManager = UserManager.getInstance(mContext);
            userManager.updateSession(sessionInfo);
            return;
        }

        // init backup path manager
        BackupPathManager.getInstance().setContext(mContext);
        BackupPathManager.resetDefinePaths();

        // init package info cache
        PackageInfoCache.getInstance().setContext(mContext);

        // With no resources, this checks whether the APK at sourceDir is gone while the copy with
        // the other -1./-2. suffix exists, and exits if so; a missing /data/app/pkg-1.apk beside
        // an existing /data/app/pkg-2.apk exits with status -1.
        if (getResources() == null) {
            try {
                String installSrc = getApplicationInfo().sourceDir;
                File file = new File(installSrc);
                if (!file.exists()) {
                    // A path containing neither marker is left unchanged, so anotherFile names the
                    // same missing file and no exit happens.
                    if (installSrc.contains("-1.")) {
                        installSrc = installSrc.replace("-1.", "-2.");
                    } else {
                        installSrc = installSrc.replace("-2.", "-1.");
                    }

                    File anotherFile = new File(installSrc);
                    // 确认了另外一个文件存在 而当前的文件不存在
                    if (anotherFile.exists()) {
                        System.exit(-1);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        AssetManager am = null;
        // Opens version.ini and closes it unread, only to prove the asset is reachable.
        try {
            am = getAssets();
            final String VERSION_INI = "version.ini";
            InputStream inputStream = null;
            try {
                inputStream = am.open(VERSION_INI);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception ex) {
            // When open fails, openFd is tried only to record in the message whether a descriptor
            // can be obtained; if getAssets itself threw, am is null, this attempt fails too and
            // the flag stays false.
            boolean openFd = false;
            try {
                final String VERSION_INI = "version.ini";
                AssetFileDescriptor fd = null;
                fd = am.openFd(VERSION_INI);
                if (fd != null) {
                    fd.close();
                    openFd = true;
                }
            } catch (Exception tryEx) {
                openFd = false;
            }
            // Thrown in every failure case, so a missing or unreadable version.ini stops startup
            // of the process.
            throw new RuntimeException("AssertManager Open VERSION_INI Failed! try openFd result: " + openFd, ex);
        }

        // Create the view configuration for this context up front.
        ViewConfiguration.get(this);

        mTimeStartApp = System.currentTimeMillis();
        // isUiProcess is asked here, after the process name was registered with ProcessState.
        CrashReporter.getInstance().initialize(this, ProcessState.isUiProcess());
        if (getResources() != null && getResources().getConfiguration() != null) {
            mPhoneLocale = getResources().getConfiguration().locale;
        }

        // The permission is read from settings first and applied right after
        // InfocInitializer.init, so reporting follows the user's choice from the start.
        boolean allowReportInfo = BackupSettings.getInstance(this).isAllowedReportInfo();
        InfocInitializer.init(this);
        InfocInitializer.setReportEnabled(allowReportInfo);
    }

    public void onTerminate() {
        super.onTerminate();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPhoneLocale = newConfig.locale;

        // After a configuration change such as a locale switch, loading indicators in all tracked
        // activities are hidden under the list lock.
        synchronized (activities) {
            for (Activity a : activities) {
                if (a instanceof LoadingIndicator) {
                    ((LoadingIndicator) a).hide();
                }
            }
        }
    }

    public String getProcName() {
        return mProcName;
    }

    /**
     * Returns the first line of /proc/self/cmdline, trimmed, falling back to
     * ApplicationInfo.processName when the file is missing, a directory, empty or unreadable.
     */
    public String readProcessName() {
        File cmdline = new File("/proc/self/cmdline");
        if (cmdline.exists() && !cmdline.isDirectory()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdline)));
                if (null != reader) {
                    String readLine = reader.readLine();
                    // cmdline holds NUL-separated arguments and no newline, so readLine returns
                    // the whole content; trim drops the trailing NUL, turning com.example:remote
                    // plus NUL into com.example:remote.
                    if (!TextUtils.isEmpty(readLine)) {
                        return readLine.trim();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return getApplicationInfo().processName;
    }

    public int getActivityNumber() {
        synchronized (activities) {
            return activities.size();
        }
    }

    /**
     * Class name of the most recently added activity, or an empty string when none is tracked.
     */
    public String getForegroundActName() {
        synchronized (activities) {
            if (activities.size() == 0) {
                return "";
            } else {
                return activities.get(activities.size() - 1).getClass().getName();
            }
        }
    }

    /**
     * Prefers the cached locale; before it is set, reads the current configuration's locale.
     */
    public Locale getPhoneLocale() {
        if (mPhoneLocale == null) {
            return getResources().getConfiguration().locale;
        }
        return mPhoneLocale;
    }

    /**
     * Lazily creates one Handler on the main looper and reuses it; synchronized so concurrent
     * first calls share the same instance.
     */
    public synchronized Handler getHandler() {
        if (mHandler == null) {
            Looper looper = getMainLooper();
            mHandler = new Handler(looper);
        }
        return mHandler;
    }

    /**
     * Returns null instead of propagating these three exceptions from getExternalFilesDir, so
     * callers must check for null.
     */
    public File getExternalFilesRootDir() {
        File fDir = null;
        try {
            fDir = super.getExternalFilesDir(null);
        } catch (NullPointerException ignored) {
        } catch (SecurityException ignored) {
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return fDir;
    }

    @SuppressWarnings("deprecation")
    public void trimMemory() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Class<?> applicationThreadClass = Class.forName("android.app.IApplicationThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            Method getApplicationThreadMethod = activityThreadClass.getMethod("getApplicationThread");
            Method scheduleTrimMemoryMethod = applicationThreadClass.getMethod("scheduleTrimMemory", int.class);
            Object applicationThreadIns = getApplicationThreadMethod
                    .invoke(currentActivityThreadMethod.invoke(null));
            scheduleTrimMemoryMethod.invoke(applicationThreadIns, 80);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void addActivity(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            KLog.debug(KLogFeature.alone, "remove " + activity + " , size " + activities.size());
            // Emptying the list triggers a memory trim, run while the lock is still held.
            if (activities.size() == 0) {
                trimMemory();
            }
        }
    }

    /** 结束所有Activity */
    public void finishApp() {
        synchronized (activities) {
            if (!activities.isEmpty()) {
                Activity ac = null;
                // Finishes from newest to oldest, skipping null entries, then clears the list at
                // once, so getActivityNumber reports zero before the activities actually finish.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    ac = activities.get(i);
                    if (ac != null)
                        ac.finish();
                    ac = null;
                }
                activities.clear();
            }
        }
    }

    public long getAppStartTime() {
        return mTimeStartApp;
    }

    /**
     * Stores the service under the instance lock, so getCoreService on any thread sees the latest
     * value.
     */
    public void setCoreService(KBackupCoreService service) {
        synchronized (KBackupApplication.this) {
            KBackupApplication.mCoreService = service;
        }
    }

    public KBackupCoreService getCoreService() {
        synchronized (KBackupApplication.this) {
            return KBackupApplication.mCoreService;
        }
    }
}
