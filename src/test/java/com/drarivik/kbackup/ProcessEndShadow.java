package com.drarivik.kbackup;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Killing this process ends the calling thread where the process would end, so that the
 * System.exit that follows (the crash handler's UiHelper.finishAfterCrash) does not end the
 * test's JVM. The screen that the app started before that runs as in the next process.
 */
@Implements(Process.class)
public class ProcessEndShadow extends ShadowProcess {

    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        if (pid == Process.myPid()) {
            throw new Error("the process ends here");
        }
    }
}
