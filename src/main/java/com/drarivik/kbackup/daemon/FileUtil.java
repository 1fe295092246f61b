package com.drarivik.kbackup.daemon;

import com.drarivik.kbackup.KBackupApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The service restart setting, kept in a small file of the app's files directory as
 * "restart,interval", so that it is read back after the process restarts, and small files of
 * string values in that directory, such as the last account in ".accname.dat".
 */
public final class FileUtil {
    private static final String FILE_NAME = "service_restart_interval";

    /** The app's files directory, ending with a separator. */
    public static final String FILE_DIR = KBackupApplication.mContext.getFilesDir().getAbsolutePath()
            + File.separator;

    private static File getFile() {
        return new File(KBackupApplication.mContext.getFilesDir(), FILE_NAME);
    }

    /**
     * isRestart 1 asks for restarts, interval is in ms.
     */
    public static void saveIntervalTime(int isRestart, long interval) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(getFile());
            writer.write(isRestart + "," + interval);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * {restart flag, interval} as saved, or null when nothing was saved.
     */
    public static String[] readIntervalParam() {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            return line == null ? null : line.trim().split(",");
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the values, one a line, to name in dir.
     */
    public static void writeFileString(String dir, String name, String[] values) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, name));
            for (String value : values) {
                writer.write(value + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The lines of the file at path, or null when it is missing or unreadable.
     */
    public static String[] readFileString(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
