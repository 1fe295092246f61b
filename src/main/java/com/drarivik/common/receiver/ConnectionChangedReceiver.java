/*
 * Listens for connectivity-change broadcasts and classifies the active network into a small code,
 * which it publishes through static fields shared by every instance. On each broadcast it picks a
 * bufferSize for the new code. When the code differs from the stored networkType, it records the
 * new code and calls each registered NetworkChangeListener on the broadcast thread.
 */
package com.drarivik.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.common.utils.NetworkUtils;

import java.util.ArrayList;

public class ConnectionChangedReceiver extends BroadcastReceiver {
    /**
     * Starts at 1024. Codes 1, 2 and 3 set 5 KB, 30 KB and 100 KB; codes 0 and 4 keep the previous
     * value.
     */
    public static int bufferSize;
    private static ArrayList<NetworkChangeListener> listeners;
    /**
     * Last reported code. Because it starts at 4, a first broadcast reporting no connection does
     * not notify listeners.
     */
    public static int networkType;
    public static int defaultNetworkType;
    private int state;

    static {
        bufferSize = 1024;
        listeners = new ArrayList();
        networkType = 4;
        defaultNetworkType = 4;
    }

    public ConnectionChangedReceiver() {
        this.state = 0;
    }

    public static void addListener(NetworkChangeListener listener) {
        // contains compares with equals, so a listener added twice is still notified only once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                int type = getNetworkType(context);
                if (this.state == 0) {
                    switch (type) {
                        case 1:
                            bufferSize = 5120;
                            break;
                        case 2:
                            bufferSize = 30720;
                            break;
                        case 3:
                            bufferSize = 102400;
                            break;
                        default:
                            break;
                    }
                    if (type != networkType) {
                        networkType = type;
                        for (NetworkChangeListener listener : listeners) {
                            listener.onNetworkChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // 0: unknown, 1: slow mobile (subtypes 1, 2, 3, 7), 2: other mobile, 3 or 4: Wi-Fi, 4: not connected
    private static int getNetworkType(Context context) {
        int type = 0;
        if (context == null) {
            return 0;
        }
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Type 1 is ConnectivityManager.TYPE_WIFI; NetworkUtils.isWifi then chooses
                // between codes 3 and 4.
                if (networkInfo.getType() == 1) {
                    if (NetworkUtils.isWifi(context)) {
                        type = 3;
                    } else {
                        type = 4;
                    }
                } else {
                    int subtype = networkInfo.getSubtype();
                    // The listed subtypes give 1 and any other mobile subtype gives 2. Since type
                    // is still 0 on entry, the check below only separates these two cases.
                    if (subtype == 1 || subtype == 2 || subtype == 3 || subtype == 7) {
                        type = 1;
                    }
                    if (type != 0) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                }
            } else {
                type = 4;
            }
            return type;
        } catch (Exception e) {
            return 0;
        }
    }
}
