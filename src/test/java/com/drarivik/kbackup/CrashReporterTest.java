package com.drarivik.kbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.service.CrashReportService;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.stubserver.Exchange;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * The crash reporter the application installs at start: an uncaught exception leaves a report in
 * the dump directory, which the core service uploads to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashReporterTest {

    @Rule
    public final AppRun run = new AppRun();
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = run.app;
    }

    @Test
    public void uncaughtExceptionIsWrittenAndUploaded() throws Exception {
        run.startSignedIn();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        long before = System.currentTimeMillis();
        IllegalStateException boom = crashAThread("boom " + before);
        String key = DumpKeyGenerator.generate(boom);

        // What the upload at the next start lists.
        File report = null;
        for (File file : CrashReporter.getInstance().listReportFiles(CrashReporter.getDumpDir(), "crash_")) {
            if (file.getName().contains("_" + key + "__")) {
                report = file;
            }
        }
        assertNotNull(report);
        String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(text.contains("boom " + before));
        assertTrue(text.contains("dumpkey=" + key));

        BackupSettings settings = BackupSettings.getInstance(app);
        long latest = Math.max(settings.getLong("recent_crash_time_one", 0),
                Math.max(settings.getLong("recent_crash_time_two", 0), settings.getLong("recent_crash_time_three", 0)));
        assertTrue(latest >= before);

        // A release build asks the dump server (the stand-in) about the key, and has the core
        // service upload the report, on Wi-Fi. The query is not sent here: in this JVM the process
        // name the query carries is the java command line, with spaces no URL takes.
        boolean queried = false;
        for (Intent intent : startedServices()) {
            String component = intent.getComponent().getClassName();
            queried |= component.equals(CrashReportService.class.getName()) && intent.getStringExtra("extra_url")
                    .startsWith(run.server.getHost() + "/dump/publicnet/querydumpkey.php?ver=1.6&upflag=0&dumpkey=" + key + "&");
            if (component.equals(KBackupCoreService.class.getName())) {
                run.service.onStartCommand(intent, 0, 1);
            }
        }
        assertTrue(queried);
        assertTrue(run.waitUntil(() -> !run.server.reportPart.received("/uploadsample").isEmpty()));
        // the sample holds the zip of the report, under the report's name
        byte[] zip = run.server.reportPart.received("/uploadsample").get(0).files.get("file");
        assertTrue(unzipped(zip).contains(report.getName()));
    }

    @Test
    public void feedbackPromptWaitsADayAfterTheLastOne() throws Exception {
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        shadowOf(app.getPackageManager()).installPackage(gmail);
        BackupSettings settings = BackupSettings.getInstance(app);
        long lastPrompt = System.currentTimeMillis() - 60 * 60 * 1000L;
        settings.setCrashFeedbackInterval(lastPrompt);

        crashAThread("again");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(lastPrompt, settings.getCrashFeedbackInterval());
    }

    @Test
    public void pruningKeepsTheThreeNewestReports() throws Exception {
        File dir = new File(app.getCacheDir(), "dump");
        dir.mkdirs();
        String[] times = {"20240101_230000", "20240102_220000", "20240103_210000", "20240104_090000",
                "20240104_100000"};
        for (String time : times) {
            new File(dir, "crash_1.0(1)_12345__" + time + ".txt").createNewFile();
        }
        CrashReporter reporter = CrashReporter.getInstance();
        reporter.deleteOldFiles(false, reporter.listReportFiles(dir.getPath(), "crash_"));

        assertEquals(new HashSet<String>(Arrays.asList("crash_1.0(1)_12345__20240103_210000.txt",
                "crash_1.0(1)_12345__20240104_090000.txt", "crash_1.0(1)_12345__20240104_100000.txt")),
                new HashSet<String>(Arrays.asList(dir.list())));
    }

    /** Throws the exception in a thread of its own, which hands it to the default handler. */
    private static IllegalStateException crashAThread(String message) throws InterruptedException {
        final IllegalStateException exception = new IllegalStateException(message);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw exception;
            }
        });
        thread.start();
        thread.join();
        return exception;
    }

    /** The files in a zip, one after another, as text (ISO-8859-1, so that names in binary stay readable). */
    private static String unzipped(byte[] zip) throws IOException {
        StringBuilder text = new StringBuilder();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        while (in.getNextEntry() != null) {
            text.append(new String(Exchange.readAll(in), "ISO-8859-1"));
        }
        return text.toString();
    }

    private List<Intent> startedServices() {
        List<Intent> started = new ArrayList<Intent>();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            started.add(intent);
        }
        return started;
    }
}
