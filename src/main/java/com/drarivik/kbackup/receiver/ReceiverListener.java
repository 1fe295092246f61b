package com.drarivik.kbackup.receiver;

/**
 * Told when a receiver of the app has taken a broadcast that changes the engine's state.
 */
public interface ReceiverListener {
    void onReceive();
}
