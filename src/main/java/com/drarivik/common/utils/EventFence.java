/*
 * Tracks named events across processes using files in a shared storage directory. An event file
 * holds the owner's "pid&processName". A companion ".ctlr" guard file, created by tryBlock and
 * deleted by releaseBlock, keeps other processes from entering the check-and-write in createEvent
 * and removeEvent at the same time; static synchronized methods do the same within one process. An
 * event counts as active only while its recorded process is still running and is not the caller,
 * so a dead owner's record can be replaced.
 */
package com.drarivik.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.drarivik.kbackup.BmKInfoc.ConflictInfoc;
import com.drarivik.kbackup.define.KPictureDef;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class EventFence {
    private static final String EVENT_DIR = (KPictureDef.getStorageRoot() + "/CMB/eventfence/");

    // A ".ctlr" file younger than 10 seconds blocks the event.
    private static boolean tryBlock(String eventName) {
        File file = new File(EVENT_DIR, eventName + ".ctlr");
        // An older guard is treated as stale and replaced, so a guard that was never released
        // blocks other callers for at most 10 seconds.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < 10000) {
            return false;
        }
        try {
            if (file.exists()) {
                file.delete();
            }
            // Returns false if the directory or guard file could not be created.
            if (ensureEventDir() && file.createNewFile()) {
                file.setLastModified(System.currentTimeMillis());
                return true;
            }
            return false;
        } catch (Exception e) {
            ConflictInfoc.create(eventName, 242, "EventFence.block:" + e.getMessage()).report();
            return false;
        }
    }

    private static boolean releaseBlock(String eventName) {
        File file = new File(EVENT_DIR, eventName + ".ctlr");
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    // Returns 240 when created, 241 when another process holds it, 242 on bad name or error, 243 when blocked.
    public static synchronized int createEvent(Context context, String eventName) {
        int i = 242;
        if (!TextUtils.isEmpty(eventName)) {
            // Each path after a successful tryBlock calls releaseBlock, so the guard never
            // outlives one call.
            if (!tryBlock(eventName)) {
                i = 243;
            } else if (isEventActive(context, eventName)) {
                releaseBlock(eventName);
                i = 241;
            } else {
                FileOutputStream out = null;
                try {
                    File file = new File(EVENT_DIR, eventName);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (ensureEventDir() && file.createNewFile()) {
                        out = new FileOutputStream(file);
                        // The record is the caller's pid and process name joined by '&', e.g.
                        // "4321&app:worker", which isEventActive and removeEvent split apart
                        // again.
                        out.write((android.os.Process.myPid() + "&" + getProcessName(context)).getBytes());
                        out.flush();
                    } else {
                        releaseBlock(eventName);
                        return i;
                    }
                } catch (Exception ex) {
                    releaseBlock(eventName);
                    ConflictInfoc.create(eventName, 242, "EventFence.createEvent:" + ex.getMessage()).report();
                    return i;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
                releaseBlock(eventName);
                i = 240;
            }
        }
        return i;
    }

    public static synchronized int removeEvent(Context context, String eventName) {
        int i = 240;
        if (TextUtils.isEmpty(eventName)) {
            i = 242;
        } else if (tryBlock(eventName)) {
            boolean result = false;
            String info = readRecoededProcess(eventName);
            // isDigitsOnly also accepts "", so a missing event file lands here, matches no pid and
            // ends as 243.
            if (TextUtils.isDigitsOnly(info)) {
                if (String.valueOf(android.os.Process.myPid()).equalsIgnoreCase(info)) {
                    File file = new File(EVENT_DIR, eventName);
                    if (file.exists() && file.delete()) {
                        result = true;
                    }
                }
            } else {
                String[] record = info.split("&");
                if (record != null && record.length >= 2) {
                    String myPid = String.valueOf(android.os.Process.myPid());
                    String myProcessName = getProcessName(context);
                    if (myPid.equalsIgnoreCase(record[0]) && myProcessName.equalsIgnoreCase(record[1])) {
                        File file = new File(EVENT_DIR, eventName);
                        if (file.exists() && file.delete()) {
                            result = true;
                        }
                    }
                }
            }
            releaseBlock(eventName);
            // A failed ownership check or delete returns 243, the same code as when the guard is
            // held elsewhere.
            if (!result) {
                i = 243;
            }
        } else {
            i = 243;
        }
        return i;
    }

    // The record is "pid&processName"; older records hold the pid only.
    private static String readRecoededProcess(String eventName) {
        File file = new File(EVENT_DIR, eventName);
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[in.available()];
            in.read(buf);
            return new String(buf);
        } catch (Exception e) {
            ConflictInfoc.create(eventName, 242, "EventFence.readRecoededProcess:" + e.getMessage()).report();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static synchronized boolean isEventActive(Context context, String eventName) {
        String info = readRecoededProcess(eventName);
        // A record that is empty or digits-only is handled here; an empty record or the caller's
        // own pid gives false without scanning processes.
        if (TextUtils.isDigitsOnly(info)) {
            if (!(TextUtils.isEmpty(info) || !TextUtils.isDigitsOnly(info) || String.valueOf(android.os.Process.myPid()).equalsIgnoreCase(info))) {
                for (ActivityManager.RunningAppProcessInfo proc : ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses()) {
                    if (proc.pid == Integer.parseInt(info)) {
                        return true;
                    }
                }
            }
            return false;
        }
        String[] record = info.split("&");
        if (record != null && record.length >= 2) {
            String pid = record[0];
            String processName = record[1];
            if (TextUtils.isEmpty(processName) || TextUtils.isEmpty(pid)) {
                return false;
            }
            String myPid = String.valueOf(android.os.Process.myPid());
            String myProcessName = getProcessName(context);
            // The caller's own record is never reported as active.
            if (myPid.equalsIgnoreCase(pid) && myProcessName.equalsIgnoreCase(processName)) {
                return false;
            }
            // Both pid and name must match a running process, so a pid reused by an unrelated
            // process does not keep the event alive.
            for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses()) {
                if (process.pid == Integer.parseInt(pid) && process.processName.equalsIgnoreCase(processName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean ensureEventDir() {
        File dir = new File(EVENT_DIR);
        // A plain file sitting at the directory path is deleted so mkdirs can create the
        // directory.
        if (dir.exists() && dir.isFile()) {
            dir.delete();
        }
        if (dir.exists()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * Finds the caller's name among the running processes by pid; returns "" when no entry
     * matches.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "";
    }
}
