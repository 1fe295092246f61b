/*
 * Declares no fields or methods; MusicSyncManager creates one in its constructor.
 */
package com.drarivik.kbackup.net;

public final class TransferTracker {
}
