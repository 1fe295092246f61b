/*
 * BindPhoneReceiver passes this handler to WebUrlHelper.initEngine. On message code 100001 it
 * sends the user-info-change broadcast through the context that the receiver stored in onReceive,
 * and it ignores all other codes.
 */
package com.drarivik.kbackup.receiver;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class BindPhoneHandler extends Handler {

    BindPhoneHandler(final BindPhoneReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 100001:
                final Intent broadcast = new Intent();
                broadcast.setAction("action_user_user_info_change");
                receiver.context.sendBroadcast(broadcast);
                break;
        }
    }

    final BindPhoneReceiver receiver;
}
