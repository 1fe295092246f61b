/*
 * Starts and cancels app package downloads. startDownload records an AppsItem progress entry under
 * the caller's key, then subscribes the transfer engine to the package name, with an .apk target
 * in the external Download directory, and hands it resultListener. That listener updates the items
 * map and passes each event on to progressListener, which reports to the engine under type 13, the
 * same type this constructor sets. The items map is shared with those callbacks, so each access to
 * it in these classes locks on it.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.drarivik.kbackup.aidl.AppsItem;
import com.drarivik.kbackup.database.AppTable;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.Property;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppDownloadManager extends BaseTransferTask {

    Map<String, AppsItem> items = new HashMap<String, AppsItem>();
    private CloudTransferEngine transferEngine = null;
    private PackageManager packageManager = null;
    private Context context = null;
    private AppTable task = null;
    DownloadProgressListener progressListener = new DownloadProgressListener(this,
            (byte) 0);
    private DownloadResultListener resultListener = new DownloadResultListener(this, (byte) 0);
    List<String> pendingNames = new ArrayList<String>();
    List<String> doneNames = new ArrayList<String>();
    private final List<Property<AppsDbItem>> pendingBatch = new ArrayList<Property<AppsDbItem>>();

    public AppDownloadManager(Context context, CloudTransferEngine transferEngine,
            TaskListener engine) {
        this.transferEngine = transferEngine;
        this.engine = engine;
        this.context = context;
        // Type code 13 matches the code DownloadProgressListener passes with every engine report.
        this.type = 13;
        packageManager = context.getPackageManager();
        task = new AppTable(context);
    }

    /**
     * Requires the app table to hold a record for key, because that record's size seeds the new
     * entry; the entry starts in state 1 with 0 bytes transferred.
     */
    public void startDownload(String key) {

        // 获取应用信息
        AppsDbItem item = (AppsDbItem) task.findByKey(key);
        AppsItem downloadItem = new AppsItem();
        downloadItem.setTitle(key);
        downloadItem.setTransferState(1);
        downloadItem.setFileSize(item.getFileSize());
        downloadItem.setTransferSize(0L);
        synchronized (items) {
            items.put(key, downloadItem);
        }
        CloudTransferEngine transfer = transferEngine;
        // The package name is both the subscription key and the file name, so package
        // com.example.app is saved as <external>/Download/com.example.app.apk.
        String url = item.getPackageName();
        String title = item.getPackageName();

        String filePath = Environment.getExternalStorageDirectory() + "/Download/";
        File fp = new File(filePath);
        // The directory is created only when missing, before the engine is given a path inside it.
        if (!fp.exists()) {
            fp.mkdirs();
        }
        transfer.subscribeNotifications(url, filePath + title + ".apk", resultListener);
    }

    /**
     * Removing the entry first makes later callbacks for this key find no entry to change.
     */
    public void cancelDownload(String key) {
        synchronized (items) {
            items.remove(key);
        }
        List<String> keys = new ArrayList<String>();
        keys.add(key);
        transferEngine.sendNotifications(keys);
    }

}
