/*
 * Catches uncaught exceptions for the process and writes a text report of device details and stack
 * traces into a dump folder. It then may send a key query, show a feedback screen, or pass the
 * exception to the handler installed before it. initialize must run first: it installs the handler
 * and fills the static identity fields (version, ids, flags, channel) that buildDeviceInfo and the
 * query read. Report files in the dump, minidump and ANR folders carry "__" before a timestamp.
 * listReportFiles and deleteOldFiles both sort on the text after that last marker, so each folder
 * keeps its three newest files.
 */
package com.drarivik.kbackup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Build;
import android.os.Debug;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.kbackup.activity.CrashFeedbackActivity;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.kbackup.service.CrashReportService;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.kbackup.ui.common.UiHelper;
import com.drarivik.kbackup.utils.BackupPathManager;
import com.drarivik.kbackup.utils.ExecutorFactory;
import com.drarivik.kbackup.utils.StorageInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.zip.CRC32;

/**
 * One instance per process comes from getInstance; all state but imei is static, so every caller
 * shares the same values.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static CrashReporter instance;
    /**
     * Set before the setup work runs, so a second call to initialize returns at once, even after a
     * setup that threw.
     */
    private static boolean initialized = false;
    /**
     * The handler that was installed before this one; uncaughtException passes the exception on to
     * it when no feedback screen takes over.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Android id from UiHelper, sent as uuid in the query; paddedAid is the same id left-padded
     * with zeros to 32 characters and handed to the uploader.
     */
    private static String aid;
    private static String paddedAid = null;
    /**
     * Version string with code, used in every report file name and sent as proc_ver.
     */
    static String procVersion;
    private static String codeMe;
    /**
     * ApplicationInfo flags; bit 2 is FLAG_DEBUGGABLE, which decides both the debug= header line
     * and whether uncaughtException sends the query.
     */
    private static int appFlags = 0;
    /**
     * Key of the most recent crash report; writeCrashReport sets it and uncaughtException reads it
     * afterwards, so the report must be written before the query and the feedback check use it. It
     * keeps its old value if writing fails before the key is generated.
     */
    private static String dumpKey = "0";
    /**
     * getDumpDir fills dumpDir once and keeps returning it, while the minidump and ANR paths are
     * rebuilt from the default folder on every call.
     */
    private static boolean dumpDirReady = false;
    private static String dumpDir = null;
    private static String channel = null;

    /**
     * Padded device id set by initialize; stays empty when the lookup throws or gives null.
     */
    String imei = "";

    /**
     * Trims the ANR folder to its three newest files before writing, so up to four exist
     * afterwards. The file is named anr_<version>_<anrKey>__<time>.txt; the text after the last
     * "__" is the timestamp the sort uses, and yyyyMMdd_HHmmss keeps string order equal to time
     * order. Any failure is only printed.
     */
    final void writeAnrReport(String trace, long anrKey) {
        try {
            deleteOldFiles(false, listReportFiles(getAnrDir(), "anr_"));
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File dir = new File(getAnrDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File reportFile = new File(getAnrDir() + "anr_" + procVersion + "_" + anrKey + "__" + time + ".txt");
            FileWriter writer = new FileWriter(reportFile);
            // The header is the same device block that crash reports start with.
            String header = buildDeviceInfo() + "\n\n";
            writer.write(header + trace);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMinidumpDir() {
        return BackupPathManager.getDefaultDir() + "minidump/";
    }

    public static String getAnrDir() {
        return BackupPathManager.getDefaultDir() + "anr/";
    }

    public static String getDumpDir() {
        if (!dumpDirReady) {
            dumpDir = BackupPathManager.getDefaultDir() + "dump/";
            dumpDirReady = true;
        }
        return dumpDir;
    }

    /**
     * Gives an empty string, never null, before initialize has set a value.
     */
    public static String getPaddedAid() {
        return paddedAid != null ? paddedAid : "";
    }

    /**
     * Lazily created; synchronized so concurrent first calls get the same object.
     */
    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * Returns null only for a null context. The id comes from TelephonyManager.getDeviceId, which
     * throws a SecurityException without phone-state permission; initialize swallows that. A null
     * id becomes empty and yields 32 zeros, a 15-character id gets 17 leading zeros, and one of 32
     * or more characters gets none.
     */
    private static String buildPaddedDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        StringBuilder sb;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        int idLen = imei != null ? imei.length() : 0;
        // Pad with leading zeros to 32 characters.
        sb = new StringBuilder();
        for (int i = 0; i < (32 - idLen); i++) {
            sb.append('0');
        }
        if (imei != null) {
            sb.append(imei);
        }

        return sb.toString();
    }

    /**
     * Runs its body only on the first call. The channel is read before the handler is installed,
     * so if that read throws, the handler is never set and the catch resets the strings to empty.
     * With deleteOld, trimming of the three report folders runs on a new single-thread executor,
     * off the calling thread.
     */
    public final void initialize(Context context, boolean deleteOld) {
        if (!initialized) {
            StringBuilder sb;
            initialized = true;
            aid = "";
            paddedAid = "";
            codeMe = "";
            procVersion = "";
            appFlags = 0;
            try {
                channel = ChannelUtils.getChannel(KBackupApplication.getInstance());
                // The previous handler is saved before this object replaces it, so
                // uncaughtException can chain to it.
                defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);
                procVersion = AppInfoUtils.getVersionWithCode(context);
                codeMe = AppInfoUtils.getReleaseTag();
                aid = UiHelper.getAndroidId();
                // Same zero padding to 32 as buildPaddedDeviceId, e.g. a 16-character id gets 16
                // zeros; a null id leaves paddedAid empty.
                if (aid != null) {
                    sb = new StringBuilder();
                    int len = aid.length();
                    for (int i = 0; i < (32 - len); i++) {
                        sb.append('0');
                    }
                    paddedAid = sb.append(aid).toString();
                }
                // appFlags stays 0 when there is no ApplicationInfo, which counts as a
                // non-debuggable build.
                ApplicationInfo appInfo = context.getApplicationInfo();
                if (appInfo != null) {
                    appFlags = appInfo.flags;
                }
                try {
                    imei = buildPaddedDeviceId(context);
                } catch (Exception e) {
                }
                if (imei == null) {
                    imei = "";
                }
            } catch (Exception e2) {
                // Resets the string fields but keeps any appFlags or imei already set before the
                // failure.
                aid = "";
                paddedAid = "";
                codeMe = "";
                procVersion = "";
                channel = "";
            }
            if (deleteOld) {
                ExecutorFactory.newSingleThreadExecutor().execute(
                        new Runnable() {
                            public void run() {
                                try {
                                    // Each folder is trimmed to its three newest files; a null
                                    // list from an empty or missing folder is ignored, and any
                                    // exception just ends the task.
                                    CrashReporter.getInstance().deleteOldFiles(false,
                                            CrashReporter.getInstance().listReportFiles(getDumpDir(), "crash_"));
                                    CrashReporter.getInstance().deleteOldFiles(false,
                                            CrashReporter.getInstance().listReportFiles(getMinidumpDir(), "md_"));
                                    CrashReporter.getInstance().deleteOldFiles(false,
                                            CrashReporter.getInstance().listReportFiles(getAnrDir(), "anr_"));
                                    return;
                                } catch (Exception e) {
                                    return;
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Does nothing for a null array. With deleteAll every file goes. Otherwise, when there are
     * more than three, files sort as plain strings of the date and time after their last "__"
     * and all but the last three are deleted, e.g. 5 files lose the first 2. Delete results are
     * ignored.
     */
    public final void deleteOldFiles(boolean deleteAll, File[] oldFiles) {
        int i = 0;
        if (oldFiles != null) {
            if (deleteAll) {
                int length = oldFiles.length;
                while (i < length) {
                    oldFiles[i].delete();
                    i++;
                }
            } else if (oldFiles.length > 3) {
                // Keep only the three newest files.
                Arrays.sort(oldFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        // A name with no "__" gives -1 + 1 = 0, so the whole name is the key; the
                        // key keeps one underscore of the marker, which is the same for every
                        // report name and does not change the order.
                        return file1.getName().substring(file1.getName().lastIndexOf("__") + 1)
                                .compareTo(file2.getName().substring(file2.getName().lastIndexOf("__") + 1));
                    }
                });
                // After the ascending sort the oldest come first, so deleting indexes 0 to
                // length-4 keeps the three newest.
                int deleteFileCount = oldFiles.length - 3;
                while (i < deleteFileCount) {
                    oldFiles[i].delete();
                    i++;
                }
            }
        }
    }

    /**
     * Builds totalPss/dalvikPss/nativePss/otherPss/maxMemory/stats, where stats is the private
     * otherStats array read by reflection as comma-separated numbers, or empty if that field can't
     * be read. For example PSS values 100, 40, 30 and 30 with a max of 268435456 bytes and no
     * stats give "100/40/30/30/268435456/". PSS values are in kilobytes.
     */
    private static String describeMemory() {
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        int[] stats = null;
        StringBuffer sb = new StringBuffer(128);
        try {
            Field statsField = mi.getClass().getDeclaredField("otherStats");
            statsField.setAccessible(true);
            stats = (int[])statsField.get(mi);
            if (stats != null && stats.length > 0) {
                for (int i = 0; i < stats.length; ++i) {
                    sb.append(stats[i]);
                    if (i < stats.length - 1) {
                        sb.append(',');
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Long.toString((long) mi.getTotalPss()) + "/" + Long.toString((long) mi.dalvikPss) + "/"
                + Long.toString((long) mi.nativePss) + "/" + Long.toString((long) mi.otherPss) + "/"
                + Long.toString(Runtime.getRuntime().maxMemory()) + "/" + sb.toString();
    }

    /**
     * Counts entries in /proc/self/fd: 0 if the folder is missing, -2 if it is not a folder, and
     * -1 if anything throws, including a NullPointerException when listFiles returns null.
     */
    private static int countFileDescriptors() {
        int result = -1;
        try {
            File dir = new File("/proc/self/fd");
            if (!dir.exists()) {
                result = 0;
            } else if (dir.isDirectory()) {
                result = dir.listFiles().length;
            } else {
                result = -2;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads the static fields filled by initialize, so before it runs the identity lines show
     * null. Build properties missing on the device show as unknown. Storage is available/total
     * bytes, or empty when UiHelper has no info, and runtime is milliseconds since the application
     * recorded its start.
     */
    final String buildDeviceInfo() {
        Context context = KBackupApplication.getInstance().getApplicationContext();
        String storageStr = "";
        StorageInfo mStorageInfo = UiHelper.getStorageInfo();
        if (mStorageInfo != null) {
            StringBuilder sb = new StringBuilder();
            storageStr = sb.append(mStorageInfo.availableBytes).append("/").append(mStorageInfo.totalBytes).toString();
        }
        StringBuilder append = new StringBuilder().append("-----infromation----\n");
        return append.append("me=").append(procVersion).append("\ncodeme=").append(codeMe).append("\nappflags=")
                .append(String.valueOf(appFlags)).append("\ndebug=").append(String.valueOf((appFlags & 2) != 0))
                .append("\nimei(uuid)=").append(imei).append("\naid=").append(aid)
                .append("\nboard=").append(SystemProperties.get("ro.product.board", "unknown"))
                .append("\nbootloader=").append(SystemProperties.get("ro.bootloader", "unknown"))
                .append("\nbrand=").append(SystemProperties.get("ro.product.brand", "unknown"))
                .append("\ncpu_abi=").append(SystemProperties.get("ro.product.cpu.abi", "unknown"))
                .append("\ncpu_abi2=").append(SystemProperties.get("ro.product.cpu.abi2", "unknown"))
                .append("\ndevice=").append(SystemProperties.get("ro.product.device", "unknown"))
                .append("\ndisplay=").append(SystemProperties.get("ro.build.display.id", "unknown"))
                .append("\nfingerprint=").append(SystemProperties.get("ro.build.fingerprint", "unknown"))
                .append("\nhardware=").append(SystemProperties.get("ro.hardware", "unknown"))
                .append("\nhost=").append(SystemProperties.get("ro.build.host", "unknown"))
                .append("\nid=").append(SystemProperties.get("ro.build.id", "unknown"))
                .append("\nmanufacturer=").append(SystemProperties.get("ro.product.manufacturer", "unknown"))
                .append("\nmodel=").append(SystemProperties.get("ro.product.model", "unknown"))
                .append("\nproduct=").append(SystemProperties.get("ro.product.name", "unknown"))
                .append("\nradio=").append(SystemProperties.get("gsm.version.baseband", "unknown"))
                .append("\ntags=").append(SystemProperties.get("ro.build.tags", "unknown"))
                .append("\ntype=").append(SystemProperties.get("ro.build.type", "unknown"))
                .append("\nuser=").append(SystemProperties.get("ro.build.user", "unknown"))
                .append("\ncodename=").append(SystemProperties.get("ro.build.version.codename", "unknown"))
                .append("\nincremental=").append(SystemProperties.get("ro.build.version.incremental", "unknown"))
                .append("\nrelease=").append(SystemProperties.get("ro.build.version.release", "unknown"))
                .append("\nsdk=").append(SystemProperties.get("ro.build.version.sdk", "unknown"))
                .append("\nlanguage=").append(Locale.getDefault().getLanguage())
                .append("\nchannel=").append(channel)
                .append("\nactnumber=").append(KBackupApplication.getInstance().getActivityNumber())
                .append("\nforegact=").append(KBackupApplication.getInstance().getForegroundActName())
                .append("\nmeminfo=").append(describeMemory())
                .append("\nnativefd=").append(countFileDescriptors())
                .append("\nruntime=").append(System.currentTimeMillis() - KBackupApplication.getInstance().getAppStartTime())
                .append("\nLauncher=").append(UiHelper.getLauncherName(context))
                .append("\nRoot=").append(Integer.toString(0))
                .append("\nstorage=").append(storageStr)
                .append("\nprocname=").append(KBackupApplication.getInstance().getProcName()).toString();
    }

    /**
     * Runs logcat with the given options writing into a temp file in the cache folder, waits for
     * it to exit, then reads the file back. Any failure, including a failed exec that leaves no
     * file, returns what was collected so far, often an empty string. Each kept line gets a
     * leading tab and a trailing newline.
     */
    private static String readLogcat(String options) {
        StringBuilder sb1 = new StringBuilder();
        List<String> listContext = new ArrayList<String>();
        try {
            StringBuilder sb;
            File tmp = new File(KBackupApplication.getInstance().getCacheDir(), "logcat_txt.temp");
            // Removed first so a file left from an earlier run is not read back.
            if (tmp.exists()) {
                tmp.delete();
            }
            Process logcatProcess = null;
            try {
                sb = new StringBuilder();
                logcatProcess = Runtime.getRuntime().exec(
                        sb.append("logcat").append(" ").append(options).append(" -f ").append(tmp.getAbsolutePath()).toString());
                // Blocks until logcat exits; with -d it dumps the buffer and stops, while without
                // -d logcat keeps running and this call would not return.
                logcatProcess.waitFor();
                logcatProcess.destroy();
            } catch (IOException e) {
            }
            BufferedReader reader = new BufferedReader(new FileReader(tmp));
            // Keep only the last lines of the log.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Removal happens before the add, so the list tops out at 301 lines: at 301 a new
                // line drops the oldest and the size returns to 301.
                if (listContext.size() > 300) {
                    listContext.remove(0);
                }
                listContext.add(line);
            }
            reader.close();
            tmp.delete();
            for (String s : listContext) {
                sb1.append("\t" + s + "\n");
            }
        } catch (Throwable th) {
        }
        return sb1.toString();
    }

    /**
     * Returns the report text for the feedback screen: the device block, the localized message and
     * a stack trace for each throwable in the cause chain, plus attachInfo when present. The file
     * also gets a dumpkey section that the returned string lacks. Returns an empty string if the
     * failure happens before buildDeviceInfo runs, and a partial one if it happens later.
     */
    private String writeCrashReport(Throwable ex, String attachInfo) {
        String cause = "";
        try {
            // Trims old crash files to the three newest before writing, as writeAnrReport does for
            // ANR files.
            getInstance().deleteOldFiles(false, getInstance().listReportFiles(getDumpDir(), "crash_"));
            try {
                // The key is derived from the throwable; a failing generator leaves a fixed
                // fallback key instead.
                dumpKey = DumpKeyGenerator.generate(ex);
            } catch (Exception e) {
                dumpKey = "1000";
            }
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File dir = new File(getDumpDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            StringBuilder sb = new StringBuilder();
            // Name is crash_<version>_<dumpKey>__<time>.txt, matching the "__" timestamp key used
            // by the sorts.
            File reportFile = new File(sb.append(getDumpDir()).append("crash_").append(procVersion).append("_")
                    .append(dumpKey).append("__").append(time).append(".txt").toString());
            FileWriter writer = new FileWriter(reportFile);
            cause = buildDeviceInfo();
            cause = cause + "\n\n----exception localized message----\n";
            String localizedMessage = ex.getLocalizedMessage();
            if (localizedMessage != null) {
                cause = cause + localizedMessage;
            }
            cause = cause + "\n\n----exception stack trace----\n";
            writer.write(cause);
            // Wraps the same writer, so the traces land in the file right after the header text.
            PrintWriter printWriter = new PrintWriter(writer);
            Throwable t = ex;
            for (Throwable t2 = t; t2 != null; t2 = t2.getCause()) {
                t2.printStackTrace(printWriter);
                // Each trace is printed twice: once into the file and once into a byte buffer, so
                // the returned text carries it too.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(os);
                t2.printStackTrace(pw);
                pw.flush();
                cause = cause + new String(os.toByteArray());
                cause = cause + "\n";
            }
            writer.write("-----dumpkey----");
            sb = new StringBuilder();
            writer.write(sb.append("\ndumpkey=").append(dumpKey).append("\n\n").toString());
            // A null or empty attachInfo adds no section to either the file or the returned text.
            if (!TextUtils.isEmpty(attachInfo)) {
                cause = cause + "\n\n----attachinfo----\n" + attachInfo;
                writer.write("\n\n----attachinfo----\n" + attachInfo);
            }
            printWriter.close();
            writer.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return cause;
    }

    /**
     * Returns null, never an empty array, when the directory is missing or no name starts with the
     * prefix, so callers must check for null. Matches are ordered by the same after-last-"__"
     * string key that deleteOldFiles uses.
     */
    public final File[] listReportFiles(String dirPath, final String fileNamePrefix) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            String[] fileNames = dir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith(fileNamePrefix);
                }
            });
            if (fileNames != null && fileNames.length != 0) {
                Arrays.sort(fileNames, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.substring(lhs.lastIndexOf("__") + 1).compareTo(rhs.substring(rhs.lastIndexOf("__") + 1));
                    }
                });
                File[] files = new File[fileNames.length];
                for (int i = 0; i < fileNames.length; i++) {
                    files[i] = new File(PathUtils.appendSeparator(dirPath) + fileNames[i]);
                }
                return files;
            }
        }
        return null;
    }

    /**
     * Records the crash time, picks extra text to attach, writes the report, then for
     * non-debuggable builds sends the key query and requests an upload. Finally it either shows
     * the feedback screen and finishes the app, or hands the exception to the previous default
     * handler. The order matters: writeCrashReport sets dumpKey, which both the query and the
     * feedback decision read.
     */
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        boolean handled;
        String attachInfo = null;
        BackupSettings.getInstance(KBackupApplication.getInstance()).recordCrashTime(System.currentTimeMillis());
        try {
            // Only a TimeoutException with this message text on API 17 and up takes this branch;
            // every other throwable goes to the logcat check.
            if (e instanceof TimeoutException && Build.VERSION.SDK_INT >= 17 && !TextUtils.isEmpty(e.getMessage())
                    && e.getMessage().contains("timed out after 10 seconds")) {
                // Attach the stack traces of all threads.
                Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
                attachInfo = attachInfo + "\n";
                for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
                    attachInfo = attachInfo + entry.getKey().toString() + "\n";
                    StackTraceElement[] elements = entry.getValue();
                    for (StackTraceElement traceElement : elements) {
                        attachInfo = attachInfo + "\t" + traceElement.toString() + "\n";
                    }
                }
            } else {
                // Attach the logcat output for these kinds of errors.
                boolean attachLog;
                // Null throwables and unlisted kinds attach nothing. A SecurityException needs
                // both phrases of one of the two pairs, and any other throwable with a message
                // attaches the logs when the message has one of three phrases.
                if (e == null) {
                    attachLog = false;
                } else if (e instanceof OutOfMemoryError) {
                    attachLog = true;
                } else if (e instanceof SQLiteDatabaseCorruptException) {
                    attachLog = true;
                } else if (e instanceof WindowManager.BadTokenException) {
                    attachLog = true;
                } else if (e instanceof SecurityException && e.getMessage() != null
                        && ((e.getMessage().contains("Not allowed to start service Intent")
                                && e.getMessage().contains("Service process is bad"))
                        || (e.getMessage().contains("when starting service")
                                && e.getMessage().contains("com.cleanmaster.service.FloatService")))) {
                    attachLog = true;
                } else if (e.getMessage() != null) {
                    attachLog = e.getMessage().contains("Couldn't expand RemoteViews for")
                            || e.getMessage().contains("Bad notification posted from")
                            || e.getMessage().contains("CRITICAL ERROR");
                } else {
                    attachLog = false;
                }
                if (attachLog) {
                    // Reads up to 600 recent lines of the main buffer and then of the system
                    // buffer, each cut again to at most 301 lines by readLogcat.
                    attachInfo = "****** MAIN LOG ******\n" + readLogcat("-d -v threadtime -b main -t 600")
                            + "\n\n****** SYSTEM LOG ******" + readLogcat("-d -v threadtime -b system -t 600");
                }
            }
        } catch (Throwable th) {
        }
        String report = writeCrashReport(e, attachInfo);
        // Bit 2 clear means the app is not debuggable, so debug builds skip the query and the
        // upload request.
        if ((appFlags & 2) == 0) {
            try {
                // The query carries dumpKey, product id, module file name, SDK level as mdl_ver,
                // process name and version, Android id and channel.
                String key = dumpKey;
                String prodId = CrashReportService.getProductId();
                String moduleFileName = AppInfoUtils.getModuleFileName(KBackupApplication.getInstance());
                String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                String procName = KBackupApplication.getInstance().getProcName();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(ServerHost.withHost("http://dump.example/dump/publicnet/querydumpkey.php"));
                stringBuilder.append("?ver=1.6&upflag=0&dumpkey=");
                stringBuilder.append(key);
                stringBuilder.append("&prod_id=");
                stringBuilder.append(prodId);
                stringBuilder.append("&mdl_file_name=");
                stringBuilder.append(moduleFileName);
                stringBuilder.append("&mdl_ver=");
                stringBuilder.append(sdkVersion);
                stringBuilder.append("&proc_name=");
                stringBuilder.append(procName);
                stringBuilder.append("&proc_ver=");
                stringBuilder.append(procVersion);
                stringBuilder.append("&uuid=");
                stringBuilder.append(aid);
                stringBuilder.append("&product_ver=");
                stringBuilder.append(channel);
                // The checksum covers the query with a fixed calc value appended.
                String signed = stringBuilder.toString() + "&calc=examplevendor";
                CRC32 crc = new CRC32();
                crc.update(signed.getBytes());
                // getValue gives the unsigned 32-bit CRC of the text encoded in the platform
                // default charset, so calc is a decimal from 0 to 4294967295; the suffix used for
                // the checksum is not itself sent, only this number.
                String calc = Long.toString(crc.getValue());
                CrashReportService.startReport(stringBuilder.append("&calc=").append(calc).toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Requested even when building or starting the query threw.
            KBackupCoreService.requestDumpUpload();
        }
        // This dump key skips the feedback prompt and the default handler.
        if (!TextUtils.isEmpty(dumpKey) && "3992010516".equals(dumpKey)) {
            handled = true;
        } else {
            handled = false;
            try {
                // The feedback screen is offered only when the report text is non-empty, the app
                // and its context exist, a given package is installed, settings exist, and a day
                // has passed since the last prompt; every other case leaves handled false.
                if (!(TextUtils.isEmpty(report) || KBackupApplication.getInstance() == null)) {
                    Context context = KBackupApplication.getInstance().getApplicationContext();
                    if (context == null || !UiHelper.isPackageInstalled(context, "com.google.android.gm")) {
                        handled = false;
                    } else if (BackupSettings.getInstance(context) == null) {
                        handled = false;
                    } else {
                        long curTime = System.currentTimeMillis();
                        // getCrashFeedbackInterval is treated as the time of the last prompt;
                        // 86400000 ms is one day, and the stored time is set to now before the
                        // launch, so a failed launch still waits a day.
                        if (curTime - BackupSettings.getInstance(context).getCrashFeedbackInterval() < 86400000L) {
                            handled = false;
                        } else {
                            BackupSettings.getInstance(context).setCrashFeedbackInterval(curTime);
                            // handled follows the launch result, so a launch that reports failure
                            // falls through to the previous handler.
                            handled = CrashFeedbackActivity.launch(context, report, dumpKey);
                        }
                    }
                } else {
                    handled = false;
                }
            } catch (Exception e2) {
            }
        }
        // When the screen took over, the app finishes itself and the previous handler is not
        // called; otherwise the previous handler gets the exception only if one existed and the
        // thread is non-null.
        if (handled) {
            UiHelper.finishAfterCrash();
        } else if (defaultHandler != null && t != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
