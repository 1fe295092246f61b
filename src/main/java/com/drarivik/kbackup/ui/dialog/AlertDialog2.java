/*
 * A Dialog that hands its layout to a MyAlertController built from its own window. Title and
 * custom view go to the controller, which must have them before onCreate calls setupView. Key
 * events reach the controller's scroll view before the default Dialog handling, and show() then
 * lets the controller cap the window height.
 */
package com.drarivik.kbackup.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class AlertDialog2 extends Dialog implements DialogInterface {

	MyAlertController mAlert;

	protected AlertDialog2(Context context, int theme) {
		super(context, theme);
		mAlert = new MyAlertController(context, this, getWindow());
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mAlert.setTitle(title);
	}

	public final void setCustomView(View view) {
		mAlert.setCustomView(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAlert.setupView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mAlert.handleKeyDown(event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mAlert.handleKeyUp(event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void show() {
		// Exceptions from showing or resizing are printed here and not passed on to the caller.
		try {
			super.show();
			mAlert.resizeWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
