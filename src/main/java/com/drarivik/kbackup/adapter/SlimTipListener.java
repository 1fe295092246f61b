/*
 * Called when the camera directory's slim tip is tapped.
 */
package com.drarivik.kbackup.adapter;

public interface SlimTipListener {
    void onSlimTipClick();
}
