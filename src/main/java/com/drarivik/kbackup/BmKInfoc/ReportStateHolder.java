/*
 * Singleton that captures the application context when the class is initialized and holds the
 * shared DeviceInfo plus four private short counters starting at 0; it exposes only getInstance.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.kbackup.KBackupApplication;

/*
 * 上报信息的状态类
 */
public final class ReportStateHolder {

    public static ReportStateHolder instance = new ReportStateHolder();
    private Context context = null;
    private DeviceInfo config = DeviceInfo.getInstance();

    private short countA = 0;
    private short countB = 0;
    private short countC = 0;
    private short countD = 0;

    /**
     * @return instance
     */
    public static ReportStateHolder getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    private ReportStateHolder() {
        context = KBackupApplication.mContext;
    }
}
