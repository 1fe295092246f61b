/*
 * Snapshot of battery state; -1 in level or scale means the value was not read.
 */
package com.drarivik.common.utils;

public final class BatteryInfo {
    public boolean charging = false;
    public int level = -1;
    public int scale = -1;
}
