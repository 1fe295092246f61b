package com.drarivik.common.utils.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupLogConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;

/**
 * The app's log as the application sets it up at start (KLog.init with KBackupLogConfig): lines go
 * through the queue to the worker, which writes them to the files the feedback attaches.
 */
@RunWith(RobolectricTestRunner.class)
public class KLogTest {

    private static final int MAX_FILE_SIZE = 512 * 1024;

    /**
     * Robolectric starts the application for every test in one process, and each start opens a
     * new queue while the worker of the first start still waits on the old one. A write that
     * fails (here: from an interrupted thread) makes KLog start over, as it does on any write
     * error; that also gives these tests a worker on the current queue.
     */
    @Before
    public void restartAfterAFailedWrite() {
        Thread.currentThread().interrupt();
        KLog.info(KLogFeature.alone, "interrupted");
        assertFalse(Thread.interrupted());
    }

    @Test
    public void linesReachTheLogFileByLevel() throws Exception {
        String tag = "" + System.nanoTime();

        // Debug mode off (the about screen's switch): only errors are written.
        KLog.clearAllLogs();
        KLog.info(KLogFeature.backup, "info " + tag);
        KLog.error(KLogFeature.backup, "error " + tag);
        String text = read(awaitLine("error " + tag));
        assertTrue(text.contains("[ERROR ] [backup] error " + tag + " [ " + KLogTest.class.getName()));
        assertFalse(text.contains("info " + tag));

        // Debug mode on: every level is written.
        KLog.clearLogs();
        KLog.debug(KLogFeature.login, "debug " + tag);
        assertTrue(read(awaitLine("debug " + tag)).contains("[DEBUG ] [login] debug " + tag));
    }

    @Test
    public void fullLogFilesRollOver() throws Exception {
        String tag = "" + System.nanoTime();
        KLog.error(KLogFeature.alone, "first " + tag);
        String name = awaitLine("first " + tag).getName();
        File dir = new File(KLog.getLogDir(KBackupLogConfig.getInstance()));
        String prefix = name.substring(0, name.length() - 1);
        File one = new File(dir, prefix + "1");
        File two = new File(dir, prefix + "2");
        fill(one, 'a');
        fill(two, 'b');

        KLog.error(KLogFeature.alone, "next " + tag);
        assertEquals(two, awaitLine("next " + tag));
        assertEquals(MAX_FILE_SIZE, one.length());
        assertEquals('b', read(one).charAt(0));
        assertFalse(read(two).contains("bbbb"));
    }

    /** The log file that holds the line, once the worker has written it. */
    private static File awaitLine(String line) throws Exception {
        File dir = new File(KLog.getLogDir(KBackupLogConfig.getInstance()));
        for (int i = 0; i < 250; i++) {
            File[] files = dir.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    try {
                        if (file.isFile() && read(file).contains(line)) {
                            return file;
                        }
                    } catch (NoSuchFileException rolledOverMeanwhile) {
                        // the worker renamed it between the listing and the read: look again
                    }
                }
            }
            Thread.sleep(20);
        }
        assertNotNull("not logged: " + line, null);
        return null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void fill(File file, char c) throws Exception {
        byte[] bytes = new byte[MAX_FILE_SIZE];
        Arrays.fill(bytes, (byte) c);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
