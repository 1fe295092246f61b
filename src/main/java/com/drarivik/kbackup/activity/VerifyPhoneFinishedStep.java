/*
 * Builds the last bind-phone page, which shows the bound number and reports page events.
 * createView inflates the layout, wires the title, number and OK views to this click handler,
 * fills in the number and reports the page-shown event, so it must run before any click. Back or
 * title closes the activity and clears the binding flag. OK opens the completion activity, closes
 * this one and reports the OK event. Both click paths cast the context to Activity.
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

/**
 * 绑定手机完成步骤
 * 
 */
public final class VerifyPhoneFinishedStep implements View.OnClickListener {
    private View rootView;
    private TextView titleView;
    private TextView numView;
    private Button okButton;
    private Context context;

    public VerifyPhoneFinishedStep(Context context) {
        this.context = context;
    }

    public final View createView() {
        // Inflated without a parent, so the caller must attach the returned view.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.activity_verify_phone_step_finished, null);
        titleView = (TextView) rootView.findViewById(R.id.step_finished_title_tv);
        this.numView = (TextView) rootView
                .findViewById(R.id.step_finished_num_tv);
        okButton = (Button) rootView.findViewById(R.id.step_finished_ok_btn);
        titleView.setOnClickListener(this);
        this.numView.setOnClickListener(this);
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
        String cc = BackupSettings.getInstance(context).getBindPhoneCountryCode();
        String cn = BackupSettings.getInstance(context).getBindPhoneNumber();
        // If either saved value is missing, the code becomes empty and the account's mobile is
        // shown, giving "+ 13800000000"; with both saved, "86" and "13800000000" show as "+86
        // 13800000000".
        if ((cc == null) || (cc.length() == 0) || (cn == null)
                || (cn.length() == 0)) {
            cc = "";
            cn = UserInfo.getInstance(this.context).getMobile();
        }
        tv.setText("+" + cc + " " + cn);
        // Reported even when the shown number came from the fallback.
        reportEvent(BindPhoneStats.code21);
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.custom_title_btn_left:
        case R.id.custom_title_label:
            if (context != null) {
                ((Activity) context).finish();
                // The returned instance is not kept; setBinding is called on the class and clears
                // the binding flag.
                BindStateManager.getInstance(context.getApplicationContext());
                BindStateManager.setBinding(false);
            }
            break;
        case R.id.step_finished_ok_btn:
            // A failed start is printed and swallowed, so the activity still finishes and the OK
            // event is still reported.
            try {
                Intent intent = new Intent();
                intent.setClass(context, VerifyCompleteHas1GActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (context != null) {
                ((Activity) context).finish();
            }
            reportEvent(BindPhoneStats.code22);
            break;
        default:
            break;
        }
    }

    /**
     * Region and number come from BackupSettings, not from the fallback shown on screen. Pver is
     * DealPhoneManager's local rule version as a number, as on the other bind screens.
     */
    private void reportEvent(int code) {
        BindPhoneStats.getInstance().setPageShow(code);
        BindPhoneStats.getInstance().setRegionCode(CountryCodeHelper.toInt(BackupSettings.getInstance(context).getBindPhoneCountryCode()));
        BindPhoneStats.getInstance().setPhoneNumber(BackupSettings.getInstance(context).getBindPhoneNumber());
        BindPhoneStats.getInstance().setPver(CountryCodeHelper.toInt(DealPhoneManager.getInstance(context).getLocalTimeVersion()));
        BindPhoneStats.getInstance().reportBindPhone();
    }
}
