package com.drarivik.kbackup.ui.dialog;

/**
 * Told on the main thread of each step of VeirfyPhoneProgressDialog's ten-second countdown
 * (0 to 999), then once when it ends.
 */
public interface VerifyProgressListener {
	void onProgress(int value);

	void onFinish();
}
