/*
 * Builds the view for the step that confirms a finished phone bind, showing the bound number and
 * reporting page code21 when it is created. The holder keeps the context it is given and casts it
 * to Activity to close the page. The OK button opens the completion page, closes this one and
 * reports code22. The title and the back button close the page and clear the bind state.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

public class VerifyPhoneStepFinishedActivityHolder implements View.OnClickListener {

	private View contentView;
	private TextView titleView;
	private TextView phoneNumView;
	private Button okButton;
	/**
	 * Must be an Activity, since onClick casts it in order to close the page.
	 */
	private Context context;

	public VerifyPhoneStepFinishedActivityHolder(Context context) {
		this.context = context;
	}

	/**
	 * Must run before anything else here: it sets contentView, which initTitleBar and
	 * showPhoneText read.
	 */
	public View createView() {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.activity_verify_phone_step_finished, null);

		titleView = (TextView) contentView
				.findViewById(R.id.step_finished_title_tv);
		phoneNumView = (TextView) contentView
				.findViewById(R.id.step_finished_num_tv);
		okButton = (Button) contentView.findViewById(R.id.step_finished_ok_btn);

		titleView.setOnClickListener(this);
		phoneNumView.setOnClickListener(this);
		okButton.setOnClickListener(this);

		initTitleBar();
		showPhoneText();
		reportStatistics(BindPhoneStats.code21);

		return contentView;
	}

	private void initTitleBar() {
		{
			if (contentView != null) {
				TextView textView = (TextView) contentView
						.findViewById(R.id.custom_title_label);
				textView.setText(R.string.phone_login_title);
				textView.setClickable(true);
				textView.setOnClickListener(this);
				ImageButton backImgButton = (ImageButton) contentView
						.findViewById(R.id.custom_title_btn_left);
				backImgButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.custom_title_label:
		// Title and back both close the page and clear the bind state.
		case R.id.custom_title_btn_left:
			if (context != null) {
				((Activity) context).finish();
				// finish() only asks for the close, so this clear still runs right after it.
				BindStateManager.getInstance(context.getApplicationContext()).clear();
			}
			break;
		case R.id.step_finished_ok_btn:
			// The completion page is started before this page closes, and the report follows both.
			openCompleteActivity();
			if (context != null) {
				((Activity) context).finish();
			}
			reportStatistics(BindPhoneStats.code22);
			break;
		}
	}

	/**
	 * Code and number fall back as a pair: if either stored value is empty, the code becomes ""
	 * and the number comes from UserInfo, so the text reads "+", a space, then that mobile.
	 */
	private String buildPhoneText() {
		String phoneCode = BackupSettings.getInstance(context).getBindPhoneCountryCode();
		String phoneNumber = BackupSettings.getInstance(context).getBindPhoneNumber();

		if ((phoneCode == null) || (phoneCode.length() == 0)
				|| (phoneNumber == null) || (phoneNumber.length() == 0)) {
			phoneCode = "";
			phoneNumber = UserInfo.getInstance(context).getMobile();
		}

		return "+" + phoneCode + " " + phoneNumber;
	}

	private void showPhoneText() {
		phoneNumView.setText(buildPhoneText());
	}

	/**
	 * NEW_TASK lets the start work from any context, and EXCLUDE_FROM_RECENTS keeps the completion
	 * page out of the recents list. A failed start is printed and swallowed, and the OK click
	 * still closes this page.
	 */
	public void openCompleteActivity() {
		try {
			Intent intent = new Intent();
			intent.setClass(context, VerifyCompleteHas1GActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Values are read fresh from BackupSettings and DealPhoneManager on every report.
	 */
	public void reportStatistics(int action) {
		BindPhoneStats.getInstance().setPageShow(action);
		BindPhoneStats.getInstance().setRegionCode(CountryCodeHelper.toInt(BackupSettings.getInstance(context).getBindPhoneCountryCode()));
		BindPhoneStats.getInstance().setPhoneNumber(BackupSettings.getInstance(context).getBindPhoneNumber());
		BindPhoneStats.getInstance().setPver(CountryCodeHelper.toInt(DealPhoneManager.getInstance(context).getLocalTimeVersion()));
		BindPhoneStats.getInstance().reportBindPhone();
	}
}
