/*
 * Single-method listener that CountdownTick invokes once its progress reaches 1000.
 */
package com.drarivik.kbackup.ui.dialog;

public interface CountdownCallback {
	void onCountdownFinished();
}
