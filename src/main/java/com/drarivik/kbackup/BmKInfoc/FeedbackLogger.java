/*
 * Sends a text feedback event and then uploads the local error log in the background. setFeedback
 * captures the message, mail and device details into the shared instance. submitFeedback reports
 * them, clears them, and queues a FeedbackUploadTask on a lazily created single-thread executor.
 * That task calls trimLogFile to cap the log size before zipping and uploading the log.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.utils.ExecutorFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public final class FeedbackLogger {

    /**
     * Created when the class loads, so the constructor reads KBackupApplication.mContext at that
     * moment.
     */
    public static FeedbackLogger instance = new FeedbackLogger();

    private ThreadPoolExecutor executor = null;
    private Context context = null;
    private DeviceInfo settings = DeviceInfo.getInstance();
    private boolean pending = false;

    String brand = "";              //品牌
    String model = "";              //机型
    int net=0;                  //网络类型
    String content="";              //内容
    String mail="";                 //邮件

    private FeedbackLogger(){
        context = KBackupApplication.mContext;
    }

    public static FeedbackLogger getInstance() {
        return instance;
    }

    /**
     * Must run before submitFeedback; otherwise the report carries the empty defaults.
     */
    public void setFeedback(String content, String mail){
        this.content=content;
        this.mail=mail;
        this.brand=DeviceInfo.getInstance().getBrand();
        this.model=DeviceInfo.getInstance().getModel();
        net=DeviceInfo.getInstance().getNetworkType2();
    }

    /**
     * The fields are cleared right after the report and before the upload task is queued; the task
     * works only from the log file.
     */
    public void submitFeedback()
    {
        Map<String, String> reportMap = new HashMap<String, String>();

        reportMap.put( "model", "" + this.model );
        reportMap.put( "brand", "" + this.brand );
        reportMap.put( "net", "" + this.net );
        reportMap.put( "content", "" + this.content );
        reportMap.put( "mail", "" + this.mail );
        // uptime is the current time in whole seconds since the epoch.
        reportMap.put( "uptime", "" + System.currentTimeMillis()/1000 );
        InfocInitializer.report( reportMap, "cmb_feedback", false );

        this.model="";          //机型
        this.brand="";          //品牌
        this.net=0;             //网络类型
        this.content="";        //内容
        this.mail="";           //邮件

        // The executor is created on the first submission and reused, so uploads run one at a time
        // in submission order.
        if( this.executor == null )
            this.executor = (ThreadPoolExecutor)ExecutorFactory.newSingleThreadExecutor();

        this.executor.submit( new FeedbackUploadTask(this) );
    }

    //只保留512k的日志
    //trim log file
    public static void trimLogFile(String _path) {
        File f = new File(_path);
        // A missing file, or one under 512000 bytes, is left untouched.
        if (f.exists() == false) {
            return;
        } else if (f.length() < 512000) {
            return;
        }

        List<FeedbackEntry> lsLog = new ArrayList<FeedbackEntry>();

        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        FileInputStream inStream = null;

        try{
            inStream = new FileInputStream(_path);
            streamReader = new InputStreamReader(inStream);
            reader = new BufferedReader(streamReader);

            String tempString = null;
            // Every line is held in memory, with the newline that readLine strips added back.
            while ((tempString = reader.readLine()) != null) {
                FeedbackEntry entry = new FeedbackEntry();
                int errorIndex = tempString.indexOf("Error");
                entry.errorText = errorIndex >= 0 ? tempString.substring(errorIndex) : "";
                entry.lineText = tempString + "\n";
                lsLog.add(entry);
            }
        } catch (Exception e) {
        } finally {
            try {
                reader.close();
                streamReader.close();
                inStream.close();
            } catch (IOException e) {
            }
        }

        // Lines are taken from the end of the list. With 1000-character lines (newline included),
        // 512 lines give 512000, which is not over the limit, so a 513th is added and the loop
        // stops at 513000. The kept text lists the newest line first, and the limit is counted in
        // characters.
        String strLog = "";
        while (lsLog.size() != 0) {
            FeedbackEntry entry = lsLog.get(lsLog.size() - 1);
            lsLog.remove(entry);

            strLog += entry.lineText;
            if (strLog.length() > 512000) {
                break;
            }
        }

        try {
            // Opened in overwrite mode, so afterwards the file holds only the kept text; any write
            // error is swallowed.
            FileWriter fw = new FileWriter(_path, false);
            BufferedWriter w = new BufferedWriter(fw);

            w.write(strLog);
            w.close();
        } catch (Exception e)
        {
        }
    }
}
