/*
 * A bare Handler with no behavior; resizeWindow in MyAlertController overrides handleMessage
 * anonymously.
 */
package com.drarivik.kbackup.ui.dialog;

import android.os.Handler;

class DialogHandler extends Handler {
	DialogHandler() {
	}
}
