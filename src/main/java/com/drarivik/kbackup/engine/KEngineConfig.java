/*
 * Exposes backup settings to other processes through the IEngineConfig binder interface, with
 * AppSettings as the single store. Each query method writes its argument into AppSettings and
 * returns 0, and the matching get method reads the value back. The backup-mode and retry writers
 * turn the int into a boolean and may post what-codes to the handler given at construction.
 * setBackupMode schedules an alarm through AlarmScheduler and then saves the type and hour.
 */
package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.drarivik.common.utils.PowerUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.service.AlarmScheduler;

public class KEngineConfig extends com.drarivik.kbackup.aidl.IEngineConfig.Stub {
    private Context context = null;
    private Handler handler = null;

    /**
     * context is used for every AppSettings lookup except in setBackupMode, which uses
     * KBackupApplication.appContext; handler only receives the what-codes posted by
     * queryBackupMode and queryRetryCount.
     */
    public KEngineConfig(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int queryBackupMode(int nValue) throws RemoteException {
        boolean isBackupEnabled;
        // Only exactly 1 enables backup mode; 0, 2 or -1 all disable it, so queryBackupMode(5)
        // makes getBackupMode return 0.
        if (nValue == 1) {
            isBackupEnabled = true;
        } else {
            isBackupEnabled = false;
        }
        // The flag is saved before any message is posted, so it is already stored when the handler
        // later gets the message.
        AppSettings.getInstance(this.context).setBackupModeEnabled(isBackupEnabled);
        // Enabling posts what-code 3 alone; disabling posts 2 and then 4, in that order. The two
        // ifs are exclusive, so exactly one of the two paths runs.
        if (isBackupEnabled) {
            this.handler.sendMessage(this.handler.obtainMessage(3));
        }
        if (!isBackupEnabled) {
            this.handler.sendMessage(this.handler.obtainMessage(2));
            this.handler.sendMessage(this.handler.obtainMessage(4));
        }
        // Returns 0 whatever nValue was and whether or not messages were posted.
        return 0;
    }

    @Override
    public int getBackupMode() throws RemoteException {
        // Collapses the stored boolean back to 1 or 0, so the caller never sees the original
        // nValue.
        return AppSettings.getInstance(this.context).isBackupModeEnabled() ? 1 : 0;
    }

    @Override
    public int queryRetryCount(int nValue) throws RemoteException {
        boolean isEnabled;
        // As in queryBackupMode, only the value 1 counts as enabled.
        if (nValue == 1) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }
        AppSettings.getInstance(this.context).setRetryEnabled(isEnabled);
        // Message 2 is posted only when retry is turned off and the battery level is below 0.1f;
        // turning retry on never posts anything. The && short-circuits, so the battery level is
        // not read when retry is enabled.
        if (!isEnabled && PowerUtils.getBatteryLevel(KBackupApplication.appContext) < 0.1f) {
            this.handler.sendMessage(this.handler.obtainMessage(2));
        }
        return 0;
    }

    @Override
    public int getRetryCount() throws RemoteException {
        return AppSettings.getInstance(this.context).isRetryEnabled() ? 1 : 0;
    }

    @Override
    public int queryThreadCount(int nValue) throws RemoteException {
        // The value is stored with no range check, and the remaining query/get pairs below follow
        // the same store-then-return-0 and read-back pattern.
        AppSettings.getInstance(this.context).setThreadCount(nValue);
        return 0;
    }

    @Override
    public int getThreadCount() throws RemoteException {
        return AppSettings.getInstance(this.context).getThreadCount();
    }

    @Override
    public int queryBufferSize(int nValue) throws RemoteException {
        AppSettings.getInstance(this.context).setBufferSize(nValue);
        return 0;
    }

    @Override
    public int getBufferSize() throws RemoteException {
        return AppSettings.getInstance(this.context).getBufferSize();
    }

    @Override
    public int queryTimeout(int nValue) throws RemoteException {
        AppSettings.getInstance(this.context).setTimeout(nValue);
        return 0;
    }

    @Override
    public int getTimeout() throws RemoteException {
        return AppSettings.getInstance(this.context).getTimeout();
    }

    @Override
    public int queryMaxFileSize(int nValue) throws RemoteException {
        AppSettings.getInstance(this.context).setMaxFileSize(nValue);
        return 0;
    }

    @Override
    public int getMaxFileSize() throws RemoteException {
        return AppSettings.getInstance(this.context).getMaxFileSize();
    }

    @Override
    public int queryCompressLevel(int nValue) throws RemoteException {
        AppSettings.getInstance(this.context).setCompressLevel(nValue);
        return 0;
    }

    @Override
    public int getCompressLevel() throws RemoteException {
        return AppSettings.getInstance(this.context).getCompressLevel();
    }

    @Override
    public int queryNetworkType(int nValue) throws RemoteException {
        AppSettings.getInstance(this.context).setNetworkType(nValue);
        return 0;
    }

    @Override
    public int getNetworkType() throws RemoteException {
        return AppSettings.getInstance(this.context).getNetworkType();
    }

    @Override
    public int querySyncInterval(int nValue) throws RemoteException {
        AppSettings.getInstance(this.context).setSyncInterval(nValue);
        return 0;
    }

    @Override
    public int getSyncInterval() throws RemoteException {
        return AppSettings.getInstance(this.context).getSyncInterval();
    }

    @Override
    public int queryRetention(int nValue) throws RemoteException {
        AppSettings.getInstance(this.context).setRetention(nValue);
        return 0;
    }

    @Override
    public int getRetention() throws RemoteException {
        return AppSettings.getInstance(this.context).getRetention();
    }

    @Override
    public int queryChunkSize(int nValue) throws RemoteException {
        AppSettings.getInstance(this.context).setChunkSize(nValue);
        return 0;
    }

    @Override
    public int getChunkSize() throws RemoteException {
        return AppSettings.getInstance(this.context).getChunkSize();
    }

    @Override
    public int queryPriority(int nValue) throws RemoteException {
        AppSettings.getInstance(this.context).setPriority(nValue);
        return 0;
    }

    @Override
    public int getPriority() throws RemoteException {
        return AppSettings.getInstance(this.context).getPriority();
    }

    @Override
    public int setBackupMode(int type, int hour) throws RemoteException {
        // The alarm is scheduled before the time is saved, so an exception from schedule leaves
        // the saved time unchanged. The flag read by getBackupMode is not changed here.
        AppSettings settings = AppSettings.getInstance(KBackupApplication.appContext);
        AlarmScheduler.getInstance().schedule(type, hour);
        settings.setBackupTime(type, hour);
        return 0;
    }
}
