/*
 * Contract for sync scheduling state: a last time and a period, a global switch, per-key switches
 * with defaults, a ready flag that can be cleared, and a reset.
 */
package com.drarivik.kbackup.config;

public interface SyncStateStore
{

    public abstract long getTime();

    public abstract void setTime(long time);

    public abstract long getPeriod();

    public abstract void setPeriod(long period);

    public abstract boolean isOn();

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isEnabledFor(String key, boolean defValue);

    public abstract void setEnabledFor(String key, boolean enabled);

    public abstract boolean isReady();

    public abstract void clearReady();

    public abstract void reset();
}
