/*
 * Looks up a phone number's bind state in the background for a CodeVerifySwitch, then on the UI
 * thread reports the result to the owner's listener, to statistics and to saved settings. The
 * caller passes phone code, number and geo to execute. doInBackground joins the first two into one
 * number and queries BackupEngineClient. onPostExecute reads the owner's listener, phoneNumber,
 * countryCode and geo, and clears owner.sending on every path. If cancel() ran before the result
 * arrived, the result is only logged and counted, the listener is not called, and isFinished()
 * stays false.
 */
package com.drarivik.kbackup.activity.helper;

import android.os.AsyncTask;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.BmKInfoc.SendSmsStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

final class SendVerifyCodeTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * Set by cancel() and read only in onPostExecute, so the background lookup still runs to the
	 * end and only the handling of its result changes.
	 */
	boolean cancelled = false;

	/**
	 * Becomes true only once a result has been handled without cancellation; a cancelled run
	 * leaves it false.
	 */
	boolean finished = false;

	/**
	 * The owner supplies the listener, the phone details and the sending flag that onPostExecute
	 * reads and resets.
	 */
	public SendVerifyCodeTask(CodeVerifySwitch codeVerifySwitch) {
		owner = codeVerifySwitch;
	}

	public final boolean isFinished() {

		return finished;
	}

	@Override
	protected final Integer doInBackground(String... params) {
		// Params must be phone code, phone number and the code's ISO country (geo) in that order.
		// Fewer than three throws ArrayIndexOutOfBoundsException.
		String phoneCode = params[0];
		String phoneNum = params[1];
		String geo = params[2];

		// Plain concatenation with no separator: phone code "1" and number "5550100" give
		// "15550100".
		String msisdn = phoneCode + phoneNum;

		return BackupEngineClient.getInstance()
				.getBindState(msisdn, geo);
	}

	@Override
	protected final void onPostExecute(Integer result) {
		super.onPostExecute(result);
		KLog.error(KLogFeature.alone, "SendVerifyCodeTask result = " + result);

		// A cancelled run reports the result under SMS_CODE_14 and clears sending, but skips the
		// listener callbacks and hideLoading.
		if (cancelled) {
			SendSmsStats.getInstance().setIsLink(SendSmsStats.SMS_CODE_14);
			SendSmsStats.getInstance().setRecode(result);
			SendSmsStats.getInstance().report();

			KLog.error(KLogFeature.alone, "SendVerifyCodeTask custom timeout");
			owner.sending = false;
			return;
		}

		finished = true;

		// The result is unboxed here, so a null result would throw NullPointerException. Zero
		// takes the first branch and any other value, negative included, takes the second.
		if (result == 0) {
			if (owner.listener != null) {
				owner.listener.onRequestFailed(owner.phoneNumber,
						owner.countryCode);
			}
			// The confirm time is stored before the bind statistics are reported and before the
			// phone details are saved.
			long currentTimeMillis = System.currentTimeMillis();
			BackupSettings.getInstance(KBackupApplication.mContext)
					.setBindPhoneConfirmTime(currentTimeMillis);

			BindPhoneStats.getInstance().setPageShow(BindPhoneStats.code25);
			BindPhoneStats.getInstance().setRegionCode(
					CountryCodeHelper.toInt(owner.countryCode));
			BindPhoneStats.getInstance().setPhoneNumber(owner.phoneNumber);
			BindPhoneStats.getInstance().setPver(
					CountryCodeHelper.toInt(DealPhoneManager
							.getInstance(KBackupApplication.mContext)
							.getLocalTimeVersion()));
			BindPhoneStats.getInstance().reportBindPhone();

			// The saved country code, number and geo come from the owner's fields, not from the
			// params given to execute, so the two must match.
			BackupSettings.getInstance(KBackupApplication.mContext)
					.setBindPhoneCountryCode(owner.countryCode);
			BackupSettings.getInstance(KBackupApplication.mContext)
					.setBindPhoneNumber(owner.phoneNumber);
			BackupSettings.getInstance(KBackupApplication.mContext)
					.setBindPhoneGeo(owner.geo);

			SendSmsStats.getInstance().setIsLink(SendSmsStats.SMS_CODE_1);
			SendSmsStats.getInstance().setRecode(result);
			SendSmsStats.getInstance().report();
		} else {
			// Any nonzero result is passed unchanged to onRequestCanceled and to the SMS
			// statistics under SMS_CODE_2.
			if (owner.listener != null) {
				owner.listener.onRequestCanceled(result);
			}

			SendSmsStats.getInstance().setIsLink(SendSmsStats.SMS_CODE_2);
			SendSmsStats.getInstance().setRecode(result);
			SendSmsStats.getInstance().report();
		}

		// Reached on both non-cancelled branches, so a new send can start after either outcome.
		owner.sending = false;

		if (owner.listener != null) {
			owner.listener.hideLoading();
		}
	}

	/**
	 * Takes no argument and does not call AsyncTask.cancel(boolean), so the lookup is not stopped.
	 * It only marks the eventual result to be discarded in onPostExecute.
	 */
	public final void cancel() {
		cancelled = true;
	}

	final CodeVerifySwitch owner;

	/**
	 * Runs on the UI thread once for each publishProgress call and marks the owner as sending; the
	 * progress values are ignored.
	 */
	@Override
	protected final void onProgressUpdate(Integer[] values) {
		super.onProgressUpdate(values);
		owner.sending = true;
	}

}
