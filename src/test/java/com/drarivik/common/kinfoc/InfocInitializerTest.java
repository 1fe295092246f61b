/*
 * Robolectric tests of the usage-report queue in InfocInitializer, and of the ini reading behind
 * the channel and data version. Each queue test first notes the clock time, then reads the queue
 * through queued. queued takes the private static records list by reflection and keeps only one
 * table's records stamped at or after that time, so records left by earlier tests in the process
 * do not count. The tests cover the user's reporting switch, the tables let through for a
 * feedback, the 1000-record cap, the one-time referrer report, and key/value parsing.
 */
package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.drarivik.kbackup.BmKInfoc.BackupEndStats;
import com.drarivik.kbackup.BmKInfoc.ReferrerReceiver;
import com.drarivik.kbackup.BmKInfoc.SettingsStateStats;
import com.drarivik.kbackup.BmKInfoc.SidebarReport;
import com.drarivik.kbackup.config.BackupSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The usage reports: the reporters hand their records to InfocInitializer, which queues them
 * while the user allows reporting; the channel comes from assets/version.ini.
 */
@RunWith(RobolectricTestRunner.class)
public class InfocInitializerTest {

    /**
     * Settings and the queue are reached through getInstance and static members, which is why each
     * test filters the queue by its own start time.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void reportIsQueuedOnlyWhileTheUserAllowsReporting() throws Exception {
        BackupSettings settings = BackupSettings.getInstance(app);
        // The time is reported in minutes since midnight: 7 × 60 + 30 = 450.
        settings.setAutoBackupTime(7, 30);
        long start = System.currentTimeMillis();

        // With reporting off, report() must queue nothing for this table.
        settings.setAllowedReportInfo(false);
        SettingsStateStats.getInstance().report();
        assertEquals(0, queued("cmb_settings_state", start).size());

        settings.setAllowedReportInfo(true);
        SettingsStateStats.getInstance().report();
        List<InfocInitializer.Record> sent = queued("cmb_settings_state", start);
        assertEquals(1, sent.size());
        assertEquals("450", sent.get(0).data.get("schedule_time"));
    }

    @Test
    public void backupResultsStillGoWithAFeedbackWhileReportingIsOff() throws Exception {
        BackupSettings settings = BackupSettings.getInstance(app);
        long start = System.currentTimeMillis();
        settings.setAllowedReportInfo(false);
        try {
            // What the feedback screen adds before it sends a feedback.
            InfocInitializer.addReportTables(Arrays.asList("cmb_backup_end", "cmb_backup_fail",
                    "cmb_restore_end", "cmb_restore_fail"));
            BackupEndStats.getInstance().setBackupKey("feedback-run");
            BackupEndStats.getInstance().reportBackupEnd();
            SidebarReport.reportSidebarClick((byte) 1, false);

            List<InfocInitializer.Record> sent = queued("cmb_backup_end", start);
            assertEquals(1, sent.size());
            assertEquals("feedback-run", sent.get(0).data.get("backup_key"));
            assertEquals(0, queued("cmb_sidebar", start).size());
        } finally {
            // Turns reporting back on so later tests in the same process start from the allowed
            // state.
            settings.setAllowedReportInfo(true);
        }
    }

    @Test
    public void queueKeepsTheNewestThousandRecords() throws Exception {
        InfocInitializer.setReportEnabled(true);
        long start = System.currentTimeMillis();
        Map<String, String> data = new HashMap<String, String>();
        // The loop runs from 0 to 1000 inclusive, which is 1001 records. The cap drops the oldest
        // one (n = 0), so index 0 holds "1" and index 999 holds "1000".
        for (int i = 0; i <= 1000; i++) {
            data.put("n", "" + i);
            InfocInitializer.report(data, "cmb_cap_test", false);
        }
        List<InfocInitializer.Record> kept = queued("cmb_cap_test", start);
        assertEquals(1000, kept.size());
        assertEquals("1", kept.get(0).data.get("n"));
        assertEquals("1000", kept.get(999).data.get("n"));
    }

    @Test
    public void installReferrerIsReportedOnce() throws Exception {
        InfocInitializer.setReportEnabled(true);
        long start = System.currentTimeMillis();
        // The extra is URL-encoded: %3D is '=' and %26 is '&', so it decodes to utm_source=play
        // and utm_medium=cpc.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dplay%26utm_medium%3Dcpc");
        new ReferrerReceiver().onReceive(app, referrer);

        // The start screen asks for it on every start.
        InfocInitializer.reportReferral(app);
        // The second call must add no record, and the source must also be kept in BackupSettings.
        InfocInitializer.reportReferral(app);

        List<InfocInitializer.Record> sent = queued("cmb_referral", start);
        assertEquals(1, sent.size());
        assertEquals("play", sent.get(0).data.get("utm_source"));
        assertEquals("cpc", sent.get(0).data.get("utm_medium"));
        assertEquals("play", BackupSettings.getInstance(app).getString("utm_source", ""));
    }

    @Test
    public void channelAndDataVersionComeFromVersionIni() throws Exception {
        assertEquals("0", ChannelUtils.getChannelId(app));
        assertEquals("1.0", ChannelUtils.getDataVersion(app));

        File ini = new File(app.getCacheDir(), "test.ini");
        FileWriter writer = new FileWriter(ini);
        // The url value contains '=', yet it is expected whole, so each line splits only at its
        // first '='. The value "x" is not a number, so getInt falls back to its default of 5.
        writer.write("[common]\nchannel=x\nurl=http://h/p?a=b\n=skipped\n");
        writer.close();
        IniConfig config = new IniConfig(ini.getPath());
        assertEquals("http://h/p?a=b", config.getString("common", "url", ""));
        assertEquals(5, config.getInt("common", "channel", 5));
    }

    /** Records of the table queued since start, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<InfocInitializer.Record> queued(String table, long start) throws Exception {
        Field field = InfocInitializer.class.getDeclaredField("records");
        field.setAccessible(true);
        List<InfocInitializer.Record> result = new ArrayList<InfocInitializer.Record>();
        // Iterates under the InfocInitializer class monitor, so any writer that holds the same
        // monitor cannot change the list during the loop.
        synchronized (InfocInitializer.class) {
            for (InfocInitializer.Record record : (List<InfocInitializer.Record>) field.get(null)) {
                if (record.table.equals(table) && record.time >= start) {
                    result.add(record);
                }
            }
        }
        // Returns a snapshot copy, so later reports do not change what the test already read.
        return Collections.unmodifiableList(result);
    }
}
