/*
 * Handles download-complete broadcasts for a WebDownloadListener and reports wallpaper download
 * outcomes. A successful download reports behaviour 7 with an id parsed from the local file name.
 * A failed download reports behaviour 8 with an id parsed from the listener's file name. It reads
 * the listener's downloadId, downloadManager, fileName and receiver fields, so only the receiver
 * the listener currently holds reports anything.
 */
package com.drarivik.kbackup.activity.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.drarivik.kbackup.BmKInfoc.WallpaperReport;

import java.net.URLDecoder;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    final WebDownloadListener listener;

    DownloadCompleteReceiver(final WebDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        // True only while the listener still points at this instance; each new enqueueDownload
        // replaces it.
        final boolean latest = listener.receiver == this;
        if (context != null && (!latest || listener.downloadId == intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1))) {
            // A superseded receiver unregisters itself on any broadcast; the latest one
            // unregisters itself once its own download completes.
            context.getApplicationContext().unregisterReceiver(this);
        }
        // A report needs all three: this is the latest receiver, the action is download-complete,
        // and the broadcast id matches the listener's download.
        if (latest && intent.getAction().equals(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                && listener.downloadId == intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(listener.downloadId);
            Cursor cursor = listener.downloadManager.query(query);
            // An empty cursor reports nothing, and the cursor is still closed.
            if (cursor.moveToFirst()) {
                if (cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    String uri = cursor.getString(cursor
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Example: ".../Download/123-sea.jpg" gives name "123-sea" and id 123. A name
                    // without a dot is used whole.
                    uri = uri.substring(uri.lastIndexOf("/") + 1);
                    // Decodes percent escapes in the file name, and '+' becomes a space.
                    uri = URLDecoder.decode(uri);
                    int dot = uri.lastIndexOf('.');
                    String name = dot < 0 ? uri : uri.substring(0, dot);
                    // Text before the first '-' is the id; a name without '-' is used whole.
                    String idStr = name.split("-")[0];
                    int id = parseId(idStr);
                    WallpaperReport.getInstance().setBehaviorValue(7);
                    WallpaperReport.getInstance().setFloorValue(id);
                    WallpaperReport.getInstance().report();
                } else if (cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    // The name recorded when the download was queued is used, cut at its last dot.
                    String name = listener.fileName.substring(0, listener.fileName.lastIndexOf('.'));
                    String idStr = name.split("-")[0];
                    int id = parseId(idStr);
                    WallpaperReport.getInstance().setBehaviorValue(8);
                    WallpaperReport.getInstance().setFloorValue(id);
                    WallpaperReport.getInstance().report();
                }
            }
            cursor.close();
        }
    }

    /**
     * Non-numeric text yields 0. Example: "123" gives 123 and "sea" gives 0.
     */
    private static Integer parseId(final String idStr) {
        Integer id;
        try {
            id = Integer.valueOf(idStr);
        } catch (NumberFormatException e) {
            id = 0;
        }
        return id;
    }
}
