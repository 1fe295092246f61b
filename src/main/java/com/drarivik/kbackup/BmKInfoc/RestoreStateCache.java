/*
 * Holds one shared instance with a mode, a status and a level, starting at 1, 0 and 0.
 */
package com.drarivik.kbackup.BmKInfoc;

public final class RestoreStateCache {
    private static final RestoreStateCache instance = new RestoreStateCache();
    private byte mode = 1;
    private byte status = 0;
    private int level = 0;

    public static RestoreStateCache getInstance() {
        return instance;
    }
}
