/*
 * Calls the engine service's getItemState with the captured infoType on whichever thread runs this
 * task, ignores its return value and changes no client field.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

/**
 * Uploads the backup settings to the cloud (setUploadSetting): 0 the settings, 1 the selected
 * types.
 */
final class UploadSettingCall implements Runnable {

    final BackupEngineClient client;
    final int infoType;

    UploadSettingCall(BackupEngineClient client, int infoType) {
        this.client = client;
        this.infoType = infoType;
    }

    @Override
    public final void run() {
        // The call is skipped when no engine service is set; a thrown exception is printed and the
        // task still ends normally.
        if (this.client.engineService != null) {
            try {
                this.client.engineService.getItemState(this.infoType);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
