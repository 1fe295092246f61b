/*
 * Watches the country-code field of the bind-phone screen and looks up the typed dial code among
 * the known country codes. A match shows the country's local name, stores the country on the
 * activity and enables the verify button only when a phone number has been typed; no match, or an
 * empty code, shows a hint and disables the button. While a country is being picked from the list
 * the lookup is skipped and only the phone number decides the button state.
 */
package com.drarivik.kbackup.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper.CountryCode;

import java.util.List;

/**
 * 绑定手机界面，输入国家监听器
 * 
 */
final class VerifyPhoneCountryWatcher implements TextWatcher {
    private VerifyPhoneCountryWatcher(VerifyPhoneActivity activity) {
        this.activity = activity;
        this.phoneNumber = "";
        this.countryCodes = null;
        this.countryName = "";
    }

    VerifyPhoneCountryWatcher(VerifyPhoneActivity activity, byte b) {
        this(activity);
    }

    final VerifyPhoneActivity activity;
    private String phoneNumber;
    private List<CountryCode> countryCodes;

    private String countryName;

    @Override
    public final void afterTextChanged(Editable s) {
        // Changes that arrive before these views and the code list are set up are ignored.
        if ((null == this.activity.countryCodes)
                || (null == this.activity.verifyButton)
                || (null == this.activity.phoneNumberEdit)) {
            return;
        }

        this.phoneNumber = this.activity.phoneNumberEdit.getText().toString();
        // 查询国家代码
        if (this.activity.selectingCountry) {
            if (TextUtils.isEmpty(this.phoneNumber)) {
                this.activity.setVerifyButtonEnabled(false);
            } else {
                this.activity.setVerifyButtonEnabled(true);
            }

        } else {
            countryCodes = CountryCodeHelper.getCountryCodes(this.activity);

            boolean find = false;
            // The field text goes through stripNumber; an empty result skips the lookup and shows
            // the select-from-list hint.
            String countryNo = VerifyPhoneActivity
                    .stripNumber(s.toString() + "");

            if (!TextUtils.isEmpty(countryNo)) {
                for (CountryCode countryCode : countryCodes) {
                    Long cn;
                    // The code is parsed again for each entry; if parsing fails, 1 is compared
                    // instead, so text that is not a valid long matches an entry with dial code 1.
                    try {
                        cn = Long.parseLong(countryNo);
                    } catch (Exception e) {
                        cn = 1L;
                    }
                    if (countryCode.dialCode == cn.longValue()) {
                        find = true;
                        activity.selectCountryText.setText(countryCode.localName);
                        // countryName holds the format example and is only updated on a match.
                        // After a miss, updateFormatExample gets the last matched example
                        // together with find == false.
                        countryName = countryCode.formatExample;

                        if (TextUtils.isEmpty(this.phoneNumber)) {
                            this.activity.setVerifyButtonEnabled(false);
                        } else {
                            this.activity.setVerifyButtonEnabled(true);
                        }
                        // The first entry whose dial code matches wins and ends the search.
                        this.activity.countryCode = countryCode;
                        break;
                    }
                }
                if (!find) {
                    activity.selectCountryText
                            .setText(R.string.verify_phone_county_conde_unavaliable);
                    this.activity.setVerifyButtonEnabled(false);
                }
                // Not reached when the stripped code is empty, so the format example then keeps
                // its previous state.
                this.activity.updateFormatExample(countryName, find);
            } else {
                activity.selectCountryText
                        .setText(R.string.verify_phone_county_select_from_list);
                this.activity.setVerifyButtonEnabled(false);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
    }

}
