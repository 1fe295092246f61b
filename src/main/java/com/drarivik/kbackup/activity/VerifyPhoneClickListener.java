/*
 * Click handler for the bind-phone screen. The verify button normalizes the entered number, checks
 * it with DealPhoneManager, opens the bind tips dialog or the confirm dialog, then reports the
 * click with region and number. The title back button and label close the activity. The country
 * row opens the country picker and reports that page event.
 */
package com.drarivik.kbackup.activity;

import android.text.TextUtils;
import android.view.View;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

/**
 * 绑定手机界面，监听器
 * 
 */
final class VerifyPhoneClickListener implements View.OnClickListener {
    private VerifyPhoneClickListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    VerifyPhoneClickListener(VerifyPhoneActivity activity, byte b) {
        this(activity);
    }

    final VerifyPhoneActivity activity;

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_verify_phone:
            String fullNumber = this.activity.getPhoneNumber();
            // countryCodeCheck takes the phoneNumberEdit text and is the second argument to
            // normalizePhone; countryCodeNumber first gets that text and is then overwritten with
            // the normalized result.
            this.activity.countryCodeCheck = this.activity.phoneNumberEdit
                    .getText().toString();
            this.activity.countryCodeNumber = this.activity.countryCodeCheck;
            this.activity.countryCodeNumber = DealPhoneManager.getInstance(
                    this.activity).normalizePhone(fullNumber,
                    this.activity.countryCodeCheck);
            String str = DealPhoneManager.getInstance(this.activity).judgePhone(fullNumber,
                    this.activity.countryCodeNumber);
            // Results "1", "2" and "3" are passed unchanged to the bind tips dialog. Any other
            // result, "0" for a valid number included, asks the user to confirm the number.
            if (!TextUtils.isEmpty(str)) {
                if (str.equals("1")) {
                    this.activity.showBindTipsDialog(str);
                } else if (str.equals("2")) {
                    this.activity.showBindTipsDialog(str);
                } else if (str.equals("3")) {
                    this.activity.showBindTipsDialog(str);
                } else {
                    this.activity.showConfirmDialog();
                }

            } else {
                this.activity.showConfirmDialog();
            }

            // Reported on every verify click after the dialog opens, whatever judgePhone returned;
            // the region is fullNumber as an int and the number is the normalized value.
            BindPhoneStats.getInstance().setPageShow(BindPhoneStats.code2);
            BindPhoneStats.getInstance().setRegionCode(CountryCodeHelper.toInt(fullNumber));
            BindPhoneStats.getInstance().setPhoneNumber(this.activity.countryCodeNumber);
            BindPhoneStats.getInstance().setPver(this.activity.errorCodeType);
            BindPhoneStats.getInstance().reportBindPhone();
            break;
        case R.id.custom_title_btn_left:
        case R.id.custom_title_label:
            this.activity.finish();
            break;
        case R.id.rl_select_country:
            this.activity.startSelectCountry();
            // Reports the country-row event after the picker starts; region and number are not set
            // on this path.
            BindPhoneStats.getInstance().setPageShow(BindPhoneStats.code3);
            BindPhoneStats.getInstance().setPver(this.activity.errorCodeType);
            BindPhoneStats.getInstance().reportBindPhone();
            break;
        default:
            break;
        }

    }

}
