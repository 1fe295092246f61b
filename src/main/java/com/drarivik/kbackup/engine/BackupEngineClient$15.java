package com.drarivik.kbackup.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

/**
 * Sends the password reset mail for the given address (resetPassword) and posts the result as
 * 7007 with "errCode".
 */
final class BackupEngineClient$15 implements Runnable {

    final BackupEngineClient this$0;
    final String val$email;

    BackupEngineClient$15(BackupEngineClient client, String email) {
        this.this$0 = client;
        this.val$email = email;
    }

    @Override
    public final void run() {
        // -1 is posted if the service is unbound or the call throws.
        int errCode = -1;
        if (this.this$0.userInfoService != null) {
            try {
                errCode = this.this$0.userInfoService.checkPath(this.val$email);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Message msg = this.this$0.uiHandler.obtainMessage(7007);
        Bundle data = new Bundle();
        data.putInt("errCode", errCode);
        msg.setData(data);
        this.this$0.uiHandler.sendMessage(msg);
    }
}
