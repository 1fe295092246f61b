/*
 * Runs on the FeedbackLogger executor to cap, zip and upload the local Android log file, deleting
 * it only when the upload reports success. Any exception is swallowed, so a failed run leaves the
 * log in place.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.define.BackupPaths;
import com.drarivik.kbackup.utils.ZipUploader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class FeedbackUploadTask implements Runnable {
    final FeedbackLogger feedback;

    FeedbackUploadTask(final FeedbackLogger feedback) {
        this.feedback = feedback;
    }

    @Override
    public void run() {
        try {
            final String szFeedPath = BackupPaths.errorDir + "/android.log";

            FeedbackLogger.trimLogFile( szFeedPath );

            File fAndroid = new File( szFeedPath );

            // If the uuid lookup throws, the name uses "0"; if date formatting fails, date stays
            // null and appears as "null" in the zip name.
            String channel = "0";
            try{
                channel=ChannelUtils.getUuid(KBackupApplication.mContext);
            }catch(java.lang.Exception e){
            }

            String date=null;
            try{
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                date=dateFormat.format(new Date());
            }catch(java.lang.Exception e){
            }

            //upload and delete log file
            if( ZipUploader.uploadSampleToServer(
                    String.format( "CMB_feedback__%s__%s.zip", channel, "" + date),
                    fAndroid, 1) ){
                // Deleting only after a true result keeps the log for a later attempt when the
                // upload fails.
                fAndroid.delete();
            }
        }
        catch(java.lang.Exception e) {
        }
    }
}
