package com.drarivik.kbackup.engine;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

/**
 * Uploads a picture with its text to the cloud (sendMoment) and posts the result as 140001 with
 * "errCode".
 */
final class BackupEngineClient$9 implements Runnable {

    final BackupEngineClient this$0;
    final String val$content;
    final String val$path;
    final Uri val$uri;

    BackupEngineClient$9(BackupEngineClient client, String content, String path, Uri uri) {
        this.this$0 = client;
        this.val$content = content;
        this.val$path = path;
        this.val$uri = uri;
    }

    @Override
    public final void run() {
        // -1 is posted if the service is unbound or the call throws.
        int errCode = -1;
        if (this.this$0.userInfoService != null) {
            try {
                errCode = this.this$0.userInfoService.registerUri(this.val$content, this.val$path, this.val$uri);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Message msg = this.this$0.uiHandler.obtainMessage(140001);
        Bundle data = new Bundle();
        data.putInt("errCode", errCode);
        msg.setData(data);
        this.this$0.uiHandler.sendMessage(msg);
    }
}
