/*
 * Caches the current network type from NetworkUtils in a static field and tells registered
 * NetworkListener objects when it changes. onReceive reacts only to connectivity-change broadcasts
 * and notifies listeners only when the newly read type differs from the cache. updateNetworkType
 * refreshes the cache without notifying, so calling it first keeps listeners from treating the
 * present type as a change.
 */
package com.drarivik.kbackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.drarivik.common.utils.NetworkUtils;

import java.util.ArrayList;

public class NetWorkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Starts at 0 until updateNetworkType or a connectivity broadcast sets it from NetworkUtils.
     */
    public static int networkType = 0;
    private static ArrayList<NetworkListener> listeners = new ArrayList<NetworkListener>();

    public static void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static void updateNetworkType(Context context) {
        int newNetworkType = NetworkUtils.getNetworkType(context);
        if (newNetworkType != networkType) {
            networkType = newNetworkType;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int newNetworkType = NetworkUtils.getNetworkType(context);
                if (newNetworkType != networkType) {
                    networkType = newNetworkType;
                    for (NetworkListener l : listeners) {
                        l.onNetworkTypeChanged(newNetworkType);
                    }
                }
            }
        }
    }
}
