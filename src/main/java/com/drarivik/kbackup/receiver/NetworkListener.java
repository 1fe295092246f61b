/*
 * Callback that NetWorkBroadcastReceiver invokes with the new type whenever its cached network
 * type changes.
 */
package com.drarivik.kbackup.receiver;

public interface NetworkListener {
    void onNetworkTypeChanged(int networkType);
}
