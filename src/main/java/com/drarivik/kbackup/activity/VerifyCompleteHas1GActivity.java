/*
 * Shows the success screen for an already bound phone. The number is resolved in three steps:
 * intent extras, then BackupSettings, then UserInfo's mobile with an empty country code.
 * shouldShowBindCompleteActivity picks the screen content: when it is false, the button reads
 * "confirm", the reset-password-success image is shown and page code23 is reported; otherwise page
 * code7 is reported. The bind state is set to not binding, BindPhoneManager is reset, and a
 * handler created with the activity goes to WebUrlHelper.initEngine.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

public class VerifyCompleteHas1GActivity extends BaseActivity{


    public static String SET_PASSWORD_SUCCESS_TAG = "SET_PASSWORD_SUCCESS_BY_HASBINGED_PHONE";
    private VerifyCompleteHas1GClickListener clickListener = null;
    private VerifyCompleteHas1GHandler handler = new VerifyCompleteHas1GHandler(this, (byte) 0);
    private String countryCode = "";
    private String phoneNumber = "";
    private int countryCodeId = 0;
    private Button claimButton;
    private TextView phoneTextView;
    private ImageView  giftImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            countryCode = intent.getStringExtra("extra_key_country_code");
            phoneNumber = intent.getStringExtra("extra_key_phone_number");
        }

        try {
            // If either value is missing, both are replaced from settings. Exceptions are printed
            // and otherwise ignored.
            if(countryCode == null || phoneNumber == null || countryCode.length() == 0 || phoneNumber.length() == 0 ){
                countryCode = BackupSettings.getInstance(this).getBindPhoneCountryCode();
                phoneNumber = BackupSettings.getInstance(this).getBindPhoneNumber();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Last fallback: the country code becomes empty and only the account mobile is used.
            if(countryCode == null || phoneNumber == null || countryCode.length() == 0 || phoneNumber.length() == 0 ){
                countryCode = "";
                phoneNumber = UserInfo.getInstance(this.getApplicationContext()).getMobile();
            }

     } catch (Exception e) {
         e.printStackTrace();
     }
        String lcCode = DealPhoneManager.getInstance(this).getLocalTimeVersion();
        if(!TextUtils.isEmpty(lcCode)){
            countryCodeId = CountryCodeHelper.toInt(lcCode);
        }
        // set up view
        setContentView(R.layout.activity_verify_code_success_get1g);

        // create click listener
        clickListener = new VerifyCompleteHas1GClickListener(this, (byte) 0);
        ImageButton backView = (ImageButton) findViewById(R.id.custom_title_btn_left);
        backView.setOnClickListener(clickListener);
        claimButton = (Button) findViewById(R.id.btn_claim_it);
        giftImage = (ImageView) findViewById(R.id.get_gift);
        claimButton.setOnClickListener(clickListener);
        phoneTextView = (TextView) findViewById(R.id.codephone);
        // With the UserInfo fallback, a mobile of "5551234" displays as "+ 5551234".
        phoneTextView.setText("+" + countryCode + " " + phoneNumber);
        // This choice also sets the page value, which the report below sends.
        if(!BackupSettings.getInstance(KBackupApplication.mContext).shouldShowBindCompleteActivity()){
            claimButton.setText(R.string.str_confirm);
            giftImage.setImageResource(R.drawable.reset_password_success);
            BindPhoneStats.getInstance().setPageShow(BindPhoneStats.code23);
        } else {
            BindPhoneStats.getInstance().setPageShow(BindPhoneStats.code7);
        }
        BindStateManager.getInstance(getApplicationContext());
        BindStateManager.setBinding(false);
        // The binding flag is cleared and the manager reset before the report is sent.
        BindPhoneManager.getInstance(getApplicationContext()).reset();
        // report infoc here
        BindPhoneStats.getInstance().setRegionCode(CountryCodeHelper.toInt(countryCode));
        BindPhoneStats.getInstance().setPhoneNumber(phoneNumber);
        BindPhoneStats.getInstance().setPver(countryCodeId);
        BindPhoneStats.getInstance().reportBindPhone();
        WebUrlHelper.initEngine(handler);
    }

}
