/*
 * Watches the SMS and MMS providers and, after changes settle, compares the total message count
 * with a stored baseline. When the count differs the listener gets result code 2. For users not
 * flagged as mobile, the newest unread inbox messages are then searched for a phone-binding text,
 * which is passed to PhoneBindHandler, timed, reported and marked read. refreshCount resets the
 * baseline so changes made before it are not reported.
 */
package com.drarivik.kbackup.observer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.BmKInfoc.CodeSpeedStat;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.ResultListener;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.notification.PhoneBindHandler;

/**
 * 数据库短信变化Observer
 */
public final class SmsObserver extends ContentObserver {

    Context context = null;
    private Handler handler = null;
    private static Uri smsUri = Uri.parse("content://sms/");
    private static Uri mmsUri = Uri.parse("content://mms/");
    ResultListener listener = null;

    /**
     * Sum of SMS and MMS rows at the last check; any difference, up or down, counts as a change.
     */
    int lastCount = 0;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
        // Taken at construction, so messages present then are never reported.
        lastCount = countMessages();
    }

    /**
     * Each provider is queried separately, and a failing query adds 0, so the total can be
     * partial; a null context gives 0.
     */
    final int countMessages() {
        int count = 0;
        if (this.context == null) {
            return count;
        }
        ContentResolver resolver = this.context.getContentResolver();
        Cursor csr = null;
        try {
            csr = resolver.query(smsUri, null, null, null, null);
            if (csr != null) {
                count += csr.getCount();
                csr.close();
                csr = null;
            }
        } catch (Exception e) {
        } finally {
            if (csr != null) {
                csr.close();
                csr = null;
            }
        }
        try {
            csr = resolver.query(mmsUri, null, null, null, null);
            if (csr != null) {
                count += csr.getCount();
                csr.close();
                csr = null;
            }
        } catch (Exception e) {
        } finally {
            if (csr != null) {
                csr.close();
                csr = null;
            }
        }
        return count;
    }

    public final void refreshCount() {
        lastCount = countMessages();
    }

    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            int currentCount = countMessages();
            if (currentCount != lastCount) {
                // The baseline is updated even when no listener is set, so that change is never
                // reported later.
                lastCount = currentCount;
                if (listener != null) {
                    listener.onResultCode(2);
                    // Runs only after the listener has been told. Marking a message read does not
                    // change the row count, so the notification it causes finds no difference and
                    // does not repeat the search.
                    if (!UserInfo.getInstance(KBackupApplication.mContext).isMobile()) {
                        Cursor query = KBackupApplication.mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
                                new String[] { "_id", "body", "address" }, "read=?", new String[] { "0" }, "date desc");
                        if (query == null) {
                            return;
                        }
                        if (query.getCount() > 0) {
                            query.moveToFirst();
                            int index = 0;
                            // index grows for every row examined, matching or not, so at most five
                            // unread messages, newest first, are looked at.
                            while (!query.isAfterLast() && index < 5) {
                                String content = query.isNull(query.getColumnIndex("body")) ? "" : query.getString(query.getColumnIndex("body")).trim();
                                String address = query.isNull(query.getColumnIndex("address")) ? "" : query.getString(query.getColumnIndex("address")).trim();
                                System.out.println("address:" + address);
                                KLog.error(KLogFeature.alone, "bind phone onserve onChange");

                                // Both the body and the fixed marker phrase are normalized first,
                                // so whitespace and full-width punctuation differences don't
                                // prevent a match.
                                boolean result = 
                                        normalizeText(content).indexOf(normalizeText("CM Backup")) != -1;
                                if (!result) {
                                    index++;
                                    query.moveToNext();
                                    continue;
                                }
                                PhoneBindHandler.getInstance(KBackupApplication.mContext).handleSms(content);

                                BindPhoneStats.getInstance().setPageShow(BindPhoneStats.code8);
                                BindPhoneStats.getInstance().reportBindPhone();
                                // 收到验证码 kinfoc 上报 
                                long getCodeTime = BackupSettings.getInstance(
                                        KBackupApplication.mContext).getBindPhoneConfirmTime();
                                long currentTime = System.currentTimeMillis();
                                // Seconds since the stored confirm time; anything over 300 is
                                // reported as 1000. Example: confirmed 42000 ms ago gives 42,
                                // while 400000 ms ago gives 400 and is replaced by 1000.
                                long speed = (currentTime - getCodeTime) / 1000; //多少秒内拿到验证码
                                if (speed > 300) {
                                    speed = 1000;
                                }
                                BindPhoneStats.getInstance().markGetCode();
                                // 拿到验证码 上报到kinfoc
                                CodeSpeedStat.getInstance().setSpeed(speed);
                                CodeSpeedStat.getInstance().report();
                                // 拿到验证码，上报结束

                                String smsId = query.getString(query.getColumnIndex("_id"));
                                ContentValues values = new ContentValues();
                                values.put("read", true);
                                // Only the matched message is marked read, selected by its _id.
                                context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=" + smsId,
                                        null);
                                index++;
                                query.moveToNext();
                            }
                        }
                        query.close();
                    }
                }
            }
        }
    };

    private static String normalizeText(final String txt) {
        // Removes all whitespace and maps the full-width comma and full stop to their ASCII forms:
        // "A b，c。" becomes "Ab,c.".
        String result = txt.replaceAll("\\s", "");
        result = result.replace("，", ",");
        result = result.replace("。", ".");
        result = result.replaceAll(" ", "");
        return result;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (handler != null) {
            // Each change pushes the check 3 seconds further, so a burst of provider notifications
            // produces one count comparison.
            handler.removeCallbacks(checkRunnable);
            handler.postDelayed(checkRunnable, 3 * 1000L); // 延时3s
        }
    }
}
