/*
 * Caches the charging state and battery percentage in static fields and tells registered
 * BatteryListener objects when either changes. onReceive recomputes the percentage from
 * battery-changed broadcasts and routes power connect and disconnect through setCharging, which
 * notifies listeners only on a real change. updateBatteryState seeds both fields from BatteryUtils
 * without notifying anyone, so listeners hear only later transitions.
 */
package com.drarivik.kbackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.common.utils.BatteryInfo;
import com.drarivik.common.utils.BatteryUtils;

import java.util.ArrayList;

public class BatteryBroadcastReceiver extends BroadcastReceiver {
    public static boolean charging = false;//是否在充电
    public static int batteryLevel = 0;//电量百分比

    /**
     * Shared by all receiver instances; addListener skips an instance already present, so each
     * listener is called once per change.
     */
    private static ArrayList<BatteryListener> listeners = new ArrayList<BatteryListener>();

    public static void addListener(BatteryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(BatteryListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Leaves both fields unchanged when BatteryUtils returns null. The percentage is truncated:
     * level 7 of scale 8 gives 0.875 * 100 = 87.5, stored as 87.
     */
    public static void updateBatteryState(Context context) {
        BatteryInfo info = BatteryUtils.getBatteryInfo(context);
        if (info != null) {
            charging = info.charging;
            batteryLevel = (int) ((info.level / (float) info.scale) * 100);
        }
    }

    private static void setCharging(boolean charging) {
        if (charging != BatteryBroadcastReceiver.charging) {
            BatteryBroadcastReceiver.charging = charging;
            for (BatteryListener l : listeners) {
                l.onPowerStateChanged(charging);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Missing extras default to -1, so if both are absent, -1 / -1.0 gives 100. The
                // cached value is updated before the listeners run, so they see the new
                // percentage.
                int newBatteryLevel = (int) ((intent.getIntExtra("level", -1) / (float) intent.getIntExtra("scale", -1)) * 100);
                if (newBatteryLevel != batteryLevel) {
                    batteryLevel = newBatteryLevel;
                    for (BatteryListener l : listeners) {
                        l.onBatteryLevelChanged(batteryLevel);
                    }
                }
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                setCharging(true);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                setCharging(false);
            }
        }
    }
}
