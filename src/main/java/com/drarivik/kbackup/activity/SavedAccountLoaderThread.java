/*
 * Reads a saved account name and type on its own thread and posts them to a Handler. They go as
 * message 3, with a Bundle holding "name" and "accountType". destroy() clears the handler, so a
 * later read sends nothing.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drarivik.kbackup.daemon.FileUtil;

final class SavedAccountLoaderThread extends Thread {
    final UserLoginActivity activity;
    private Handler handler = null;

    public SavedAccountLoaderThread(UserLoginActivity userLoginActivity, Handler handler) {
        this.activity = userLoginActivity;
        this.handler = handler;
    }

    public final void destroy() {
        this.handler = null;
    }

    @Override
    public final void run() {
        try {
            // The file must yield exactly two strings, name then type. A null result or any other
            // count sends nothing.
            String[] accData = FileUtil.readFileString(FileUtil.FILE_DIR + ".accname.dat");
            if (accData != null && accData.length == 2) {
                String email = accData[0];
                // A type that is not an integer throws NumberFormatException, which is caught
                // below, so no message is sent.
                int type = Integer.valueOf(accData[1]).intValue();
                Message msg = Message.obtain();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putInt("accountType", type);
                data.putString("name", email);
                msg.setData(data);
                if (this.handler != null) {
                    this.handler.sendMessage(msg);
                }
            }
        } catch (NumberFormatException e) {
        }
    }
}
