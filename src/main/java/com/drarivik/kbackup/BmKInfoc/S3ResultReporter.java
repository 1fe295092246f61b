/*
 * Sends S3 transfer results as the "cmb_net_s3_result" event, at most 200 per UTC day. The daily
 * count and its day stamp live in the "kinfoc" preferences and are reset when the day changes; the
 * method is synchronized, so concurrent callers cannot both read the same count.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * S3传输结果   统计 每日最多上报200条
 * 
 */
public final class S3ResultReporter {

    private static S3ResultReporter instance = new S3ResultReporter();
    private Context context = null;

    /**
     * Get instance.
     */
    public static S3ResultReporter getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    public S3ResultReporter() {
        // Takes the context from AppContextHolder when constructed; the shared instance is built
        // during class initialization.
        context = AppContextHolder.context;
    }

    public final synchronized void reportS3Result(S3ResultData data)
    {
        long currentTime = System.currentTimeMillis();
        // Start of the current UTC day in milliseconds, e.g. 90,000,000 becomes 86,400,000.
        long currentDay = currentTime - (currentTime % (1000 * 60 * 60 * 24));
    
        SharedPreferences settings = context.getSharedPreferences("kinfoc", Context.MODE_PRIVATE);
        long refreshDate = settings.getLong("s3_date", 0);
        // 如果上次进入程序的时间不是今天，进行重置
        if (0 == refreshDate || currentDay != refreshDate) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("s3_count", 0);
            editor.putLong("s3_date", currentDay);
            SharedPrefs.commitEditor(editor);
        }
    
        // Read after the reset, so this relies on SharedPrefs.commitEditor making the new 0 visible at
        // once.
        int s3Count = settings.getInt("s3_count", 0);
        // Once 200 results are sent on a day, further calls return without sending or counting.
        if (s3Count < 200)
        {
            data.netType = DeviceInfo.getInstance().getNetworkType2();
            Map<String, String> map = new HashMap<String, String>();
    
            // Negative codes are negated on the caller's object, so the passed data keeps the
            // positive values after this call.
            if (data.s31Retcode < 0) {
                data.s31Retcode *= -1;
            }
            if (data.s32Retcode < 0) {
                data.s32Retcode *= -1;
            }
            if (data.s33Retcode < 0) {
                data.s33Retcode *= -1;
            }
            if (data.retcode < 0) {
                data.retcode *= -1;
            }
    
            map.put("account_name", data.accountName);
            map.put("trans_type", "" + data.transType);
            map.put("data_type", "" + data.dataType);
            map.put("attach_size", "" + data.attachSize);
            map.put("s3_1_retcode", "" + data.s31Retcode);
            map.put("s3_1_time", "" + data.s31Time);
            map.put("s3_2_retcode", "" + data.s32Retcode);
            map.put("s3_2_time", "" + data.s32Time);
            map.put("s3_3_retcode", "" + data.s33Retcode);
            map.put("s3_3_time", "" + data.s33Time);
            map.put("retcode", "" + data.retcode);
            map.put("total_time", "" + data.totalTime);
            map.put("url_createinfo", data.urlCreateInfo);
            map.put("net_type", "" + data.netType);
            InfocInitializer.report(map, "cmb_net_s3_result", false);
            //add the count.
            s3Count++;
            // The count is only incremented and saved after a send, so the limit counts sent
            // events.
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("s3_count", s3Count);
            SharedPrefs.commitEditor(editor);
        }
    }
}
