/*
 * Shows the bind-success screen and ends the binding flow. The number comes from the intent, or
 * else from BackupSettings, and is reported with page code7 before the stored bind country code,
 * geo and number are emptied. The fallback read must therefore happen before the clearing.
 * BindStateManager is then marked as not binding, and WebUrlHelper.initEngine gets the handler
 * created with the activity.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

public class VerifyCompleteActivity extends BaseActivity{

    private VerifyCompleteClickListener clickListener = null;
    /**
     * Created when the activity object is constructed, so it exists before onCreate passes it to
     * initEngine.
     */
    private VerifyCompleteHandler handler = new VerifyCompleteHandler(this, (byte) 0);
    private String countryCode = "";
    private String phoneNumber = "";
    private int countryCodeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            countryCode = intent.getStringExtra("extra_key_country_code");
            phoneNumber = intent.getStringExtra("extra_key_phone_number");
        }

        try {
            // If either value is null or empty, both are replaced from settings. Any exception
            // from the settings read is printed and leaves the values as they were.
            if(countryCode == null || phoneNumber == null || countryCode.length() == 0 || phoneNumber.length() == 0 ){
                countryCode = BackupSettings.getInstance(this).getBindPhoneCountryCode();
                phoneNumber = BackupSettings.getInstance(this).getBindPhoneNumber();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parsed to an int for pver. It stays 0 when the local value is empty.
        String lcCode = DealPhoneManager.getInstance(this).getLocalTimeVersion();
        if(!TextUtils.isEmpty(lcCode)){
            countryCodeId = CountryCodeHelper.toInt(lcCode);
        }
        // set up view
        setContentView(R.layout.activity_verification_complete);

        // create click listener
        clickListener = new VerifyCompleteClickListener(this, (byte) 0);

        // set up title view
        TextView titleView = (TextView) findViewById(R.id.custom_title_label);
        titleView.setText(R.string.str_complete_persional_info);
        titleView.setClickable(true);
        titleView.setOnClickListener(clickListener);
        ImageButton backView = (ImageButton) findViewById(R.id.custom_title_btn_left);
        backView.setOnClickListener(clickListener);
        Button finishButton = (Button) findViewById(R.id.btn_claim_it);
        finishButton.setOnClickListener(clickListener);

     // report infoc here
        BindPhoneStats.getInstance().setPageShow(BindPhoneStats.code7);
        // This uses the resolved values, before the settings below are cleared.
        BindPhoneStats.getInstance().setRegionCode(CountryCodeHelper.toInt(countryCode));
        BindPhoneStats.getInstance().setPhoneNumber(phoneNumber);
        BindPhoneStats.getInstance().setPver(countryCodeId);
        BindPhoneStats.getInstance().reportBindPhone();
        // The stored bind phone data is emptied only after the fallback read and the report.
        BackupSettings.getInstance(this).setBindPhoneCountryCode("");
        BackupSettings.getInstance(this).setBindPhoneGeo("");
        BackupSettings.getInstance(this).setBindPhoneNumber("");
        WebUrlHelper.initEngine(handler);

        // getInstance is called before the static setBinding, and the returned instance is not
        // kept.
        BindStateManager.getInstance(getApplicationContext());
        BindStateManager.setBinding(false);

    }

}
