/*
 * Final step of the phone-binding flow: it shows the view built by VerifyPhoneFinishedStep. Going
 * back finishes it and sets the BindStateManager binding flag to false.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;

import com.drarivik.kbackup.activity.helper.BindStateManager;

public class VerifyPhoneStepFinishedActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(new VerifyPhoneFinishedStep(this).createView());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();

		BindStateManager.getInstance(
		        getApplicationContext());
		BindStateManager.setBinding(false);
	}
}
