/*
 * Builds the bind-phone page where the user sets a login password, and runs the upload in a
 * background SetPwdSubmitTask. createView shows the bound number and stores the code and number
 * that the task reads, so it must run before the OK button is used. Back or title closes the
 * activity and clears the binding flag. SetPwdResultRunnable calls goToCompletePage after a
 * successful upload to open the completion activity and close this one.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

/**
 * 绑定手机后，设置登录密码步骤
 * 
 */
public final class VerifyPhoneSetPwdStep implements View.OnClickListener {
    private View rootView;
    private TextView numView;
    private EditText pwdEdit;
    /**
     * Set in createView and read by SetPwdSubmitTask to build the account id.
     */
    String countryCode;
    String phoneNumber;
    private Button okButton;
    /**
     * Set and cleared by SetPwdSubmitTask on its worker thread; onClick starts no new task while
     * it is true.
     */
    boolean submitting = false;
    Context context;

    public VerifyPhoneSetPwdStep(Context context) {
        this.context = context;
    }

    public final View createView() {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.activity_verify_phone_step_set_pwd, null);
        this.numView = (TextView) rootView
                .findViewById(R.id.step_finished_num_tv);
        pwdEdit = (EditText) rootView.findViewById(R.id.step_finished_pwd_tv);
        okButton = (Button) rootView.findViewById(R.id.step_finished_pw_ok_btn);
        this.numView.setOnClickListener(this);
        pwdEdit.setOnClickListener(this);
        okButton.setOnClickListener(this);
        if (null != rootView) {
            TextView head_Title = (TextView) rootView
                    .findViewById(R.id.custom_title_label);
            head_Title.setText(R.string.phone_login_title);
            head_Title.setClickable(true);
            head_Title.setOnClickListener(this);

            ImageButton head_backButton = (ImageButton) rootView
                    .findViewById(R.id.custom_title_btn_left);
            head_backButton.setOnClickListener(this);
        }

        // 设置号码
        TextView tv = this.numView;
        this.countryCode = BackupSettings.getInstance(context).getBindPhoneCountryCode();
        this.phoneNumber = BackupSettings.getInstance(context).getBindPhoneNumber();
        // A missing saved code or number gives an empty code and the account's mobile, as on the
        // finished step.
        if ((this.countryCode == null) || (this.countryCode.length() == 0)
                || (this.phoneNumber == null)
                || (this.phoneNumber.length() == 0)) {
            this.countryCode = "";
            this.phoneNumber = UserInfo.getInstance(this.context)
                    .getMobile();
        }

        // With no number at all the activity is finished, but the rest of the method still fills
        // in the view, reports the event and returns the view.
        if (TextUtils.isEmpty(this.phoneNumber)) {
            ((Activity) context).finish();
        }
        tv.setText("+" + this.countryCode + " " + this.phoneNumber);
        reportEvent(BindPhoneStats.code19);
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.custom_title_btn_left:
        case R.id.custom_title_label:
            if (context != null) {
                ((Activity) context).finish();
                BindStateManager.getInstance(context.getApplicationContext());
                BindStateManager.setBinding(false);
            }
            break;
        case R.id.step_finished_pw_ok_btn:
            String p = this.pwdEdit.getText().toString();
            // Nothing starts for an empty password, a missing number or an upload still running,
            // but the OK event is reported on every click.
            if (!TextUtils.isEmpty(p) && !TextUtils.isEmpty(this.phoneNumber)
                    && !submitting) {
                new Thread(new SetPwdSubmitTask(this, p)).start();
            }
            reportEvent(BindPhoneStats.code20);
            break;
        default:
            break;
        }
    }

    public final void goToCompletePage() {
        // Failures are printed and swallowed; if startActivity throws, this activity is not
        // finished.
        try {
            Intent intent = new Intent();
            intent.setClass(this.context, VerifyCompleteHas1GActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            ((Activity) context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Region and number come from BackupSettings, not from the fallback shown on screen; the
     * version is DealPhoneManager's local time version as an int.
     */
    private void reportEvent(int code) {
        BindPhoneStats.getInstance().setPageShow(code);
        BindPhoneStats.getInstance().setRegionCode(CountryCodeHelper
                .toInt(BackupSettings.getInstance(context).getBindPhoneCountryCode()));
        BindPhoneStats.getInstance()
                .setPhoneNumber(BackupSettings.getInstance(context).getBindPhoneNumber());
        BindPhoneStats.getInstance().setPver(
                CountryCodeHelper.toInt(DealPhoneManager.getInstance(context).getLocalTimeVersion()));
        BindPhoneStats.getInstance().reportBindPhone();
    }

}
