/*
 * Reads the battery state from the sticky battery-changed broadcast, either as a BatteryInfo or as
 * a fraction of full charge.
 */
package com.drarivik.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class BatteryUtils {
    public static BatteryInfo getBatteryInfo(Context context) {
        if (context == null) {
            return null;
        }
        BatteryInfo batteryInfo = new BatteryInfo();
        try {
            // A null receiver only returns the current sticky intent and registers nothing. If
            // that intent is null, the exception path returns the defaults.
            Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            batteryInfo.level = intent.getIntExtra("level", -1);
            batteryInfo.scale = intent.getIntExtra("scale", -1);
            int plugged = intent.getIntExtra("plugged", -1);
            // charging is true only for plugged values 1 (AC) and 2 (USB).
            batteryInfo.charging = plugged == 1 || plugged == 2;
            return batteryInfo;
        } catch (Exception e) {
            return batteryInfo;
        }
    }

    public static float getBatteryLevel(Context context) {
        float level = 0.0f;
        if (context != null) {
            try {
                Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                // Level divided by scale, e.g. 45 of 100 gives 0.45; any failure leaves 0.
                level = ((float) intent.getIntExtra("level", -1)) / ((float) intent.getIntExtra("scale", -1));
            } catch (Exception e) {
            }
        }
        return level;
    }
}
