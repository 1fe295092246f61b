/*
 * Records which of three roles the current process plays, chosen from the process name. The role
 * is exposed through static flags that other code, such as the log config, reads.
 */
package com.drarivik.kbackup;

public final class ProcessState {
    public static String serviceProcessName = "com.drarivik.KBackupCoreService";
    public static String feedbackProcessTag = "crash.feedback";

    private static boolean uiProcess = false;
    private static boolean serviceProcess = false;
    private static boolean feedbackProcess = false;
    private static Thread processThread = null;

    public static void setCurrentProcess(final String processName) {
        processThread = Thread.currentThread();
        // The service name is tested first, so a name containing both strings counts as the
        // service process. Any other name counts as the UI process.
        if (processName.contains(serviceProcessName)) {
            serviceProcess = true;
        } else if (processName.contains(feedbackProcessTag)) {
            feedbackProcess = true;
        } else {
            uiProcess = true;
        }
    }
    
    /**
     * Leaves only the service flag set.
     */
    public final static void resetProcessFlags() {
		uiProcess = false;
		serviceProcess = true;
		feedbackProcess = false;
    }

    /**
     * must run after setCurrentProcess
     */
    public static void ensureServiceProcess() {
        if (!serviceProcess) {
            throw new RuntimeException("Must run in Service Process");
        }
    }

    public static boolean isFeedbackProcess() {
        return feedbackProcess;
    }

    public static boolean isUiProcess() {
        return uiProcess;
    }

    public static boolean isServiceProcess() {
        return serviceProcess;
    }
}
