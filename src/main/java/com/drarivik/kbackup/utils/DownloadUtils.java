package com.drarivik.kbackup.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.drarivik.kbackup.activity.BrowserActivity;

import java.net.URL;

/**
 * Downloads a file a web page offers (a wallpaper of the browser page) into the device's
 * Pictures folder through the system download manager, which shows its progress.
 */
public final class DownloadUtils {

    /**
     * The file name is resolved against the page the browser shows. Returns the download id, or
     * -1 when the page or the download manager is not available.
     */
    public long startDownload(BrowserActivity activity, String fileName) {
        WebView webView = activity.currentWebView();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (webView == null || webView.getUrl() == null || manager == null) {
            return -1L;
        }
        try {
            String url = new URL(new URL(webView.getUrl()), fileName).toString();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);
            return manager.enqueue(request);
        } catch (Exception e) {
            return -1L;
        }
    }
}
