/*
 * Callbacks that BatteryBroadcastReceiver invokes when the charging state or battery percentage
 * changes.
 */
package com.drarivik.kbackup.receiver;

public interface BatteryListener {
    void onPowerStateChanged(boolean isCharging);

    void onBatteryLevelChanged(int batteryLevel);
}
