/*
 * Hands each WebView download to the system DownloadManager. It chooses a file name, registers a
 * new completion receiver, copies the page's cookies into the request, and targets the public
 * Downloads folder when external storage is mounted. Its package-private fields are read by
 * DownloadCompleteReceiver, and each new download overwrites them, so only the latest download is
 * tracked.
 */
package com.drarivik.kbackup.activity.web;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.io.File;
import java.net.URI;

public final class WebDownloadListener implements DownloadListener {
    public Context context = null;
    DownloadManager downloadManager = null;
    long downloadId = 0;
    /**
     * Name used by the receiver until the first download sets a real one.
     */
    String fileName = "000.jpg";
    DownloadCompleteReceiver receiver = null;

    public WebDownloadListener(final Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition, final String mimetype,
                                final long contentLength) {
        // Takes the name from a header like attachment; filename="12-a.jpg", quoted or not, and
        // falls back to a name derived from the URL and mime type when the header gives none.
        fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // Strips any directory part from the guessed name.
        fileName = baseName(fileName);
        enqueueDownload(url, fileName);
    }

    private static String baseName(final String name) {
        // Example: "a/b\\12-x.jpg" is cut after the last separator to give "12-x.jpg"; with no
        // separator the cut is -1 and the whole name is kept. A result of "." or ".." becomes
        // empty.
        final int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        final String base = name.substring(cut + 1);
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    private long enqueueDownload(final String url, final String fileName) {
        // The receiver is registered on the application context, the same context it unregisters
        // from, and before enqueueing. Replacing the field marks any earlier receiver as
        // superseded.
        receiver = new DownloadCompleteReceiver(this);
        context.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // If the URL cannot be parsed, the stack trace is printed and the cookie lookup uses this
        // initial value.
        String domain = "";
        try {
            domain = new URI(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends the cookies stored for the host, with one fixed extra pair appended.
        final String cookies = CookieManager.getInstance().getCookie(domain);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies + "; AcSe=0");
        }
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        // Below API 11 the older running notification is used; otherwise the notification also
        // stays visible after completion.
        if (Build.VERSION.SDK_INT < 11) {
            request.setShowRunningNotification(true);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        final boolean externalStorageExist = Environment
                .getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
        // When storage is not mounted, no destination is set and DownloadManager uses its default
        // location.
        if (externalStorageExist) {
            final String path = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + Environment.DIRECTORY_DOWNLOADS;
            File file = new File(path);
            // mkdir creates only the last directory level.
            if (!file.exists()) {
                file.mkdir();
            }
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, fileName);
        }
        // Stored so the receiver can match its completion broadcast.
        downloadId = downloadManager.enqueue(request);
        return downloadId;
    }
}
