/*
 * Runs on the FeedbackReporter executor to package the app log folder into a zip, post it with the
 * feedback fields and images, report the outcome, and clean up. It copies the log folder into a
 * FeedbackLogTemp folder beside it, adds a readable ANR trace file if one exists, zips the copy
 * and attaches the zip. It then sets havelog in the owner's extras, posts, calls the callback and
 * deletes the temporary files. With no log folder the post still goes out, without an attachment.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.UploadFile;
import com.drarivik.common.utils.FileUtils2;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.ZipUtils;
import com.drarivik.kbackup.KBackupLogConfig;
import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.kbackup.utils.ZipUploader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ReportTask implements Runnable {
    final FeedbackReporter owner;
    final FeedbackCallback callback;

    /**
     * callback must be non-null, since run calls it unconditionally after the post.
     */
    ReportTask(final FeedbackReporter owner, final FeedbackCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        //处理log目录
        String logPath = KLog.getLogDir(KBackupLogConfig.getInstance());
        UploadFile attachment = null;
        File zipFile = null;
        File curLogTemp = null;
        if(logPath != null){
            File logFile = new File(logPath);
            if(logFile.exists() && logFile.isDirectory()){
                //获取到log文件夹了 现在可以进行压缩处理
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date curDate = new Date();
                // The copied folder and the zip are named after the timestamp plus the contact, so
                // contact abc gives a name of the form yyyy_MM_dd_HH_mm_ss_abc.
                String fileName = dateFormat.format(curDate);
                fileName += "_" + owner.contact;
                String curLogTempDirName = logFile.getParent() + File.separator + "FeedbackLogTemp";
                curLogTemp = new File(curLogTempDirName);
                // Any temp folder left from an earlier run is deleted first so the copy starts
                // empty.
                if(curLogTemp.exists()){
                    owner.deleteRecursively(curLogTemp);
                }
                curLogTemp.mkdir();
                String dstLogPath = curLogTemp.getAbsolutePath() + File.separator + fileName;
                FileUtils2.copyDirectory(logPath, dstLogPath);
                //文件名为当前时间_联系方式
                //校验是否需要复制anr日志
                File anrLogFile = new File("/data/anr/traces.txt");
                // Only one trace file is copied: the general one when it is readable, otherwise
                // the app-specific one.
                if(anrLogFile.exists() && anrLogFile.canRead()){
                    String fileCopyName = dstLogPath + File.separator + anrLogFile.getName();
                    FileUtils2.copyFile(anrLogFile.getAbsolutePath(), fileCopyName);
                } else {
                    anrLogFile = new File("/data/anr/traces_com.drarivik.kbackup.txt");
                    if(anrLogFile.exists() && anrLogFile.canRead()){
                        String fileCopyName = dstLogPath + File.separator + anrLogFile.getName();
                        FileUtils2.copyFile(anrLogFile.getAbsolutePath(), fileCopyName);
                    }
                }
                String zipTargetName = curLogTemp.getAbsolutePath() + File.separator + fileName + ".zip";
                zipFile = new File(zipTargetName);
                // The zip file is created empty before zipping, and a failure there is only
                // logged.
                if(!zipFile.exists()){
                    try {
                        zipFile.createNewFile(); //创建新文件
                    } catch (IOException ioe) {
                        KLog.error(KLogFeature.alone,"create zipfile error");
                    }
                }

                try {
                    ZipUtils.zipFile(dstLogPath, zipTargetName);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // The attachment is named log and is loaded only when the zip file exists.
                if(zipFile.exists()){
                    attachment = new UploadFile();
                    attachment.load(zipFile);
                    attachment.setName("log");
                }
                // The uncompressed copy is deleted once zipped; the zip itself is kept until after
                // the post.
                File oldTempFile = new File(dstLogPath);
                if(oldTempFile.exists()){
                    try {
                        if(owner.deleteRecursively(oldTempFile) == true){
                            KLog.debug(KLogFeature.alone,"delete logTemp dir suc");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        //校验是否含有log
        if(attachment != null){
            // havelog is written into extras here because submit runs before anyone knows whether
            // a log exists.
            owner.hasLog = "yes";
            //更新做提交的参数
            owner.extras.put("havelog",owner.hasLog);
        } else {
            owner.extras.put("havelog","no");
        }

        // Posts extras, the optional log zip and the image paths; the boolean result decides which
        // callback runs on this worker thread.
        final boolean result = ZipUploader.postMultipart(ServerHost.withHost("http://feedback.example/report"), owner.extras, attachment, owner.imagePaths);
        if(result == true){
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
        //清理临时log文件
 	    if(zipFile != null && zipFile.exists()){
 	    	if(zipFile.delete()){
 	    		KLog.info(KLogFeature.alone,"delete temp log suc");
 	    	} else {
 	    		KLog.info(KLogFeature.alone,"delete temp log fail");
 	    	}
 	    	
        }
 	    // Cleanup runs after the callback. Removing the temp folder also takes the zip with it if
 	    // the zip's own delete failed.
 	    if(curLogTemp != null && curLogTemp.exists()){
 	        owner.deleteRecursively(curLogTemp);
        }
    }
}
