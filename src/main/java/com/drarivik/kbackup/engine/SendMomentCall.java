/*
 * Makes one userInfoService.registerUri call with the captured content, path and uri and turns its
 * int result into a single message for uiHandler, which receives it even when the service call
 * cannot be made.
 */
package com.drarivik.kbackup.engine;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

/**
 * Uploads a picture with its text to the cloud (sendMoment) and posts the result as 140001 with
 * "errCode".
 */
final class SendMomentCall implements Runnable {

    final BackupEngineClient client;
    final String content;
    final String path;
    final Uri uri;

    SendMomentCall(BackupEngineClient client, String content, String path, Uri uri) {
        this.client = client;
        this.content = content;
        this.path = path;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // The value stays -1 if userInfoService is null or registerUri throws, so the UI can tell
        // that no result came back.
        int errCode = -1;
        if (this.client.userInfoService != null) {
            try {
                // The three captured values are passed on in the order in which they reached the
                // constructor.
                errCode = this.client.userInfoService.registerUri(this.content, this.path, this.uri);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The message is posted after the try in every case, so each run gives exactly one 140001
        // reply, carrying either registerUri's result or -1.
        Message msg = this.client.uiHandler.obtainMessage(140001);
        Bundle data = new Bundle();
        data.putInt("errCode", errCode);
        msg.setData(data);
        this.client.uiHandler.sendMessage(msg);
    }
}
