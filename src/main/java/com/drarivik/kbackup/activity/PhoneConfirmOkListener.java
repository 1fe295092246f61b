/*
 * Handles the OK button of the number-confirmation dialog. It closes the dialog, then either warns
 * that no network is available, or asks the verify-code switch to request a code and sends a stats
 * report. It reads the package-visible activity fields confirmDialog, countryCodeNumber and
 * errorCodeType.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.view.View;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.CodeVerifySwitch;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.utils.ToastUtils;

final class PhoneConfirmOkListener implements android.view.View.OnClickListener {

	final VerifyPhoneActivity  activity;

	PhoneConfirmOkListener(VerifyPhoneActivity activity) {
		this.activity = activity;
    }

	@Override
	public final void onClick(View view) {

		if (activity.confirmDialog != null) {
			activity.confirmDialog.dismiss();
		}
		// Without a network, no request is sent and no stats are reported; only a toast is shown.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			KLog.error(KLogFeature.alone, "bind phone click dialog network unable");
			ToastUtils.showShortResource(activity,
					R.string.toast_no_network_to_operate);
		} else {
			String number = activity.getPhoneNumber();
			String rawCode = CountryCodeHelper.getRawCode(activity,
					number);

			// The outcome reaches the activity through the VerifyTimerListener that the activity
			// registers on this same switch while it is resumed.
			CodeVerifySwitch.getInstance((Context) activity).requestVerifyCode(number,
					activity.countryCodeNumber, rawCode);
			BindPhoneStats.getInstance().setPageShow(
					BindPhoneStats.code10);
			BindPhoneStats.getInstance().setRegionCode(
					CountryCodeHelper
							.toInt(activity.getPhoneNumber()));
			BindPhoneStats.getInstance().setPhoneNumber(
					""
							+ activity.countryCodeNumber);

			// 添加版本
			BindPhoneStats.getInstance().setPver(
					activity.errorCodeType);

			BindPhoneStats.getInstance().reportBindPhone();
		}
	
	}

}
