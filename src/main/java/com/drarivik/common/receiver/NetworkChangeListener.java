/*
 * Callback that ConnectionChangedReceiver invokes when the classified network type changes.
 */
package com.drarivik.common.receiver;

public interface NetworkChangeListener {
    void onNetworkChanged();
}
