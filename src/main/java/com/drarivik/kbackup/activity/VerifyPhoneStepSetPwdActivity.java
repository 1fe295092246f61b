/*
 * Password-setting step of the phone-binding flow: its content comes from VerifyPhoneSetPwdStep,
 * and it offers public methods to show and hide a loading dialog. Going back finishes it and sets
 * the BindStateManager binding flag to false.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;

public class VerifyPhoneStepSetPwdActivity extends BaseActivity {

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new VerifyPhoneSetPwdStep(this).createView());
		loadingDialog = new LoadingDialog(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
		com.drarivik.kbackup.activity.helper.BindStateManager
		        .getInstance(
		                getApplicationContext());
		com.drarivik.kbackup.activity.helper.BindStateManager
		        .setBinding(false);
	}

	public final void showLoadingDialog() {
		// Exceptions from showing or dismissing the dialog are caught and only printed, so these
		// methods never throw to their callers.
		try {
			if (loadingDialog != null) {
				loadingDialog.show(1, R.string.str_loading);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void dismissLoadingDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
