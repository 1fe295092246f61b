/*
 * Clears AdapterCache on any of five message codes and then sends 13001 to the static main
 * handler, shared by all instances through setMainHandler. Every message, handled or not, still
 * reaches Handler's default handling.
 */
package com.drarivik.kbackup.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CacheClearHandler extends Handler {
    private static Handler mMainHandler = null;
    static public void setMainHandler(Handler h) {
        mMainHandler = h;
    }
    protected final int parseMsgData(Message msg) {
        Bundle bdl = msg.getData();
        // Yields -1 when there is no bundle or no errCode key.
        return (bdl != null) ? bdl.getInt("errCode", -1) : -1;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 7001:
            case 16002:
            case 17002:
            case 18002:
            case 80001:
                AdapterCache.getInstance().clearAll();
                // The equals check stops a handler registered as main from posting 13001 to
                // itself.
                if (mMainHandler != null && !mMainHandler.equals(this))
                    mMainHandler.sendEmptyMessage(13001);
                break;
        }
        super.handleMessage(msg);
    }
}
