/*
 * Chooses how named events are created and removed: the file-based EventFence when external
 * storage is mounted, EventProvider otherwise. Each call checks the storage state again, so
 * consecutive calls may take different paths.
 */
package com.drarivik.common.utils;

import android.content.Context;
import android.os.Environment;

import com.drarivik.kbackup.provider.EventProvider;

public final class EventFenceRouter {
    public static int createEvent(Context context, String eventName) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return EventFence.createEvent(context, eventName);
        }
        return EventProvider.createEvent(context, eventName);
    }

    public static int removeEvent(Context context, String eventName) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return EventFence.removeEvent(context, eventName);
        }
        return EventProvider.closeEvent(context, eventName);
    }
}
