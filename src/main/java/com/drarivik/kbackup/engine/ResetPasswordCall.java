/*
 * Makes one userInfoService.checkPath call with the captured email and turns its int result into a
 * single message for uiHandler, which receives it even when the service call cannot be made.
 */
package com.drarivik.kbackup.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

/**
 * Sends the password reset mail for the given address (resetPassword) and posts the result as
 * 7007 with "errCode".
 */
final class ResetPasswordCall implements Runnable {

    final BackupEngineClient client;
    final String email;

    ResetPasswordCall(BackupEngineClient client, String email) {
        this.client = client;
        this.email = email;
    }

    @Override
    public final void run() {
        // The value stays -1 if userInfoService is null or checkPath throws, so the UI can tell
        // that no result came back.
        int errCode = -1;
        if (this.client.userInfoService != null) {
            try {
                errCode = this.client.userInfoService.checkPath(this.email);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The message is posted after the try in every case, so each run gives exactly one 7007
        // reply, carrying either checkPath's result or -1.
        Message msg = this.client.uiHandler.obtainMessage(7007);
        Bundle data = new Bundle();
        data.putInt("errCode", errCode);
        msg.setData(data);
        this.client.uiHandler.sendMessage(msg);
    }
}
