/*
 * Keeps one lazily created tracker that, after init, holds a shared-preferences store, a
 * single-thread executor and a list of submitted futures. uploadErrorPicture filters by file size
 * and network type, sets a stored flag so later calls skip the upload, and hands zipping and
 * sending to ZipUploader.uploadSampleToServer on the executor thread. init must run before
 * uploadErrorPicture, because executor and futures stay null until it does. shutdown stops the
 * executor and waits for its worker to exit.
 */
package com.drarivik.kbackup.utils;

import android.content.Context;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.KBackupApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DirtyFileTracker {
	private static DirtyFileTracker instance = null;

	public static DirtyFileTracker getInstance() {
		if (instance == null) {
			instance = new DirtyFileTracker();
		}

		return instance;
	}
    
    private SharedPrefs config = null;
    private ThreadPoolExecutor executor = null;
    private List<Future<?>> futures = null;
    
    File file = null;

    private int uploadCount = 0;

    /**
     * Each field is created only while it is still null, so repeated calls keep the same prefs
     * store, executor and futures list.
     */
    public final void init(Context context) {
        if (config == null) {
            config = new SharedPrefs("uploadfileconfig", context);
        }
        
        if (executor == null) {
            // One worker thread, so queued uploads run one at a time in the order they were
            // submitted.
            executor = (ThreadPoolExecutor) ExecutorFactory.newFixedThreadPool(1);
        }
        
        if (futures == null) {
            futures = new ArrayList<Future<?>>();
        }
        
    }
    
    /**
     * The executor field is left set, so a later init will not create a new executor after this
     * shutdown.
     */
    public final void shutdown() {
        if (this.executor != null) {
            try {
                this.executor.shutdownNow();
                // shutdownNow interrupts a running upload and drops queued ones; awaitTermination
                // then blocks the caller until the worker has exited, and an interrupt during the
                // wait is only printed.
                this.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    // Uploads the picture only once, when it is at most 7 MB and the network type is 1.
    public final void uploadErrorPicture(String path) {
        // The worker task reads this field when it runs rather than capturing the path, so it sees
        // whatever file the field holds at that moment.
        file = new File(path);
        // The limit is 7 * 1024 * 1024 = 7,340,032 bytes; File.length returns 0 for a missing
        // path, so a missing file is not rejected here.
        if (file.length() > 7*1024*1024) {
            return;
        }
    
        if (NetworkUtils.getNetworkType(KBackupApplication.mContext) == 1) {
            // A stored value of 0, or no stored value, means the picture has not been sent yet.
            boolean b = config != null && config.getInt("upload_10012_error_picture", 0) != 0;
            if (!b) {
                if (config != null) {
                    // The flag is written before the task is submitted, so a failed upload is not
                    // retried on later calls.
                    config.putInt("upload_10012_error_picture", 1);
                }
                
                final Future<?> future = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to "0" when the uuid lookup throws, so the file name can
                        // still be built.
                        String guid = "0";
                        try {
                            guid = ChannelUtils.getUuid(KBackupApplication.mContext);
                        } catch (Exception e) {
                        }
                        
                        // If formatting fails, dateStr stays null and the concatenation below puts
                        // the text "null" into the name.
                        String dateStr = null;
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            dateStr = sdf.format(new Date());
                        } catch (Exception e) {
                        }
                        
                        String refer = "CMB_10012_Error";
                        // Produces a name shaped like
                        // CMB_10012_Error__{guid}__{yyyyMMdd_HHmmss}.zip, which also becomes the
                        // zip written next to the source file.
                        String samplefile =
                            String.format("%s__%s__%s.zip", refer, guid, "" + dateStr);
                        // Type 2 selects the uploadsample3 endpoint; the returned success flag is
                        // not checked.
                        ZipUploader.uploadSampleToServer(samplefile, file, 2); 
                    }
                });
                
                futures.add(future);
            }
        }
    }
}
