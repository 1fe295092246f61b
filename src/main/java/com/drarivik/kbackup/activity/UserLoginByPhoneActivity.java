/*
 * Runs the phone-number login screen: the user picks or types a country dial code, enters a phone
 * number and password, and taps login. onCreate builds the views through onAccountChanged, then
 * loads a default country and shows it. Edits to the dial-code field run this activity's
 * afterTextChanged, which matches the code against the country list, while LoginInputWatcher
 * handles the phone and password fields. Both listeners write the shared phoneNumber and password
 * fields and call setLoginEnabled. When the network is available, a login tap posts a loading
 * message to LoginHandler and passes the joined dial code and number, plus the password, to the
 * engine along with that handler.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper.CountryCode;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.InputMethodUtils;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.List;

public class UserLoginByPhoneActivity extends UserBaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Checked in onActivityResult so that only the country picker's result updates countryCode.
     */
    private static final int REQUEST_CODE_SELECT_COUNTRY = 1001;
    /**
     * Current country; its dialCode prefixes the login name, and it is replaced by the picker's
     * result or by a match in afterTextChanged.
     */
    private CountryCode countryCode;
    private BackupEngineClient loginEngine;
    private View rootView;
    private TextView countrySelectText;
    private ImageView countryArrow;
    private EditText countryCodeEdit;
    EditText phoneEdit;
    EditText passwordEdit;
    private CheckBox passwordEyeSwitch;
    private ImageView passwordErrorTip;
    private TextView emptyView;
    private Button loginButton;
    /**
     * Package-private so LoginInputWatcher can write them; both are re-read from the fields on
     * every edit and read again when login is tapped.
     */
    String phoneNumber;
    String password;
    private LoadingDialog loadingDialog;
    private LoginHandler loginHandler;
    private ImageButton leftTitleButton;

    /**
     * Shared by the phone and password fields, while this activity itself watches only the
     * dial-code field.
     */
    public TextWatcher inputWatcher = new LoginInputWatcher(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pre init login engine
        loginEngine = BackupEngineClient.getInstance();
        // Must run before refreshCountryCode, which writes to the views this call inflates and
        // binds.
        onAccountChanged(currentAccount);
        countryCode = CountryCodeHelper.getCountryCode(this);
        // Setting the dial-code text fires afterTextChanged, because onAccountChanged already
        // attached this activity as that field's listener.
        refreshCountryCode();
    }

    @Override
    protected final void onAccountChanged(AccountInfo account) {
        super.onAccountChanged(account);
        // Each call inflates a new view tree and rebinds every view field, listener, dialog and
        // handler to it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_login_with_phone, null);
        countrySelectText = (TextView) rootView.findViewById(R.id.tv_select_country_text);
        countryArrow = (ImageView) rootView.findViewById(R.id.iv_select_country_arrow);
        countryCodeEdit = (EditText) rootView.findViewById(R.id.et_country_code);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone_number);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        passwordEyeSwitch = (CheckBox) rootView.findViewById(R.id.switch_eye);
        passwordErrorTip = (ImageView) rootView.findViewById(R.id.password_error_tip);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        loginButton = (Button) rootView.findViewById(R.id.login_btn);
        leftTitleButton = (ImageButton) rootView.findViewById(R.id.custom_title_btn_left);

        leftTitleButton.setOnClickListener(this);
        countrySelectText.setOnClickListener(this);
        countryArrow.setOnClickListener(this);
        countryCodeEdit.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        passwordErrorTip.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        countryCodeEdit.addTextChangedListener(this);
        countryCodeEdit.setOnKeyListener(new PhoneNumberKeyListener(this, (byte) 0));

        passwordEdit.addTextChangedListener(inputWatcher);
        phoneEdit.addTextChangedListener(inputWatcher);

        // Starts disabled; the listeners enable it only once the inputs pass their checks.
        setLoginEnabled(false);

        TextView titleLabel = (TextView) rootView.findViewById(R.id.custom_title_label);
        titleLabel.setText(R.string.phone_login_with_phone_number);
        titleLabel.setClickable(true);
        titleLabel.setOnClickListener(this);

        setContentView(rootView);

        loadingDialog = new LoadingDialog(this);
        loginHandler = new LoginHandler(this, loadingDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, non-OK results and null data leave the current country unchanged.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SELECT_COUNTRY == requestCode) {
            if (data != null) {
                countryCode = (CountryCode) data.getSerializableExtra("extra_key_country_code");
                refreshCountryCode();
            }
        }
    }

    /**
     * Shows the dial code as "+ " followed by the number, so 44 gives "+ 44". Falls back to
     * name when localName is null or empty.
     */
    private void refreshCountryCode() {
        StringBuilder countryTel = new StringBuilder();
        countryTel.append("+ ").append(countryCode.dialCode);
        countryCodeEdit.setText(countryTel.toString());
        if (countryCode.localName == null || countryCode.localName.length() == 0) {
            countrySelectText.setText(countryCode.name);
        } else {
            countrySelectText.setText(countryCode.localName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                Bundle data = new Bundle();
                // dialCode is concatenated with the phone string, so dial code 44 and "7700900"
                // give "447700900".
                data.putString("name", countryCode.dialCode + phoneNumber);
                data.putString("key", password);
                if (NetworkUtils.isNetworkAvailable(this)) {
                    InputMethodUtils.hideSoftInput(UserLoginByPhoneActivity.this);
                    data.putString("msg", KBackupApplication.mContext.getString(R.string.str_loading_login));
                    // The loading message carries the name, key and loading text and is sent
                    // before the login request starts.
                    Message msg = loginHandler.obtainMessage(8001);
                    msg.setData(data);
                    loginHandler.sendMessage(msg);
                    loginHandler.setStartTime(System.currentTimeMillis());
                    loginHandler.setLoginType(4);
                    KLog.info(KLogFeature.login, " before do login request");
                    // The engine gets the same handler that received the loading message, start
                    // time and login type.
                    loginEngine.login(data.getString("name"),
                            data.getString("key"), null, "", 6, loginHandler);
                } else {
                    ToastUtils.showShortResource(this, R.string.user_error_no_connection);
                    KLog.error(KLogFeature.login, "acme login fail no net");
                }
                break;
            case R.id.custom_title_btn_left:
            // The back button and the title label both close the screen.
            case R.id.custom_title_label:
                finish();
                break;
            case R.id.tv_select_country_text:
                // Sends the current country along; the user's choice comes back through
                // onActivityResult under the same extra key.
                Intent intent = new Intent(this, SelectCountryCodeActivity.class);
                intent.putExtra("extra_key_country_code", countryCode);
                startActivityForResult(intent, REQUEST_CODE_SELECT_COUNTRY);
                break;
        }
    }

    void setLoginEnabled(boolean enable) {
        // loginButton stays null until onAccountChanged has bound the views.
        if (loginButton != null) {
            loginButton.setEnabled(enable);
            if(enable) {
                loginButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                loginButton.setTextColor(getResources().getColor(R.color.button_text_color_unable));
            }
        }
    }

    /**
     * after country code edit text changed.
     * 1.find countreycode from country code list whit same tel code.
     * 2.enable or disable login button
     * 3.update string above edittext
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        phoneNumber = phoneEdit.getText().toString();
        password = passwordEdit.getText().toString();
        List<CountryCode> countryCodes = CountryCodeHelper.getCountryCodes(this);
        // Removes "+", "-" and whitespace, so "+ 44" becomes "44" before it is parsed.
        String tel = arg0.toString() + "";
        tel = tel.replaceAll("\\u002B", "");
        tel = tel.replaceAll("-", "");
        tel = tel.replaceAll("\\s", "");
        boolean findCountry = false;
        if (!TextUtils.isEmpty(tel)) {
            for (CountryCode countryCode : countryCodes) {
                // Text that Long.parseLong rejects is compared as dial code 1.
                Long telCode = 1L;
                try {
                     telCode = Long.parseLong(tel);
                } catch (Exception e) {
                    telCode = 1L;
                }
                if (countryCode.dialCode == telCode.longValue()) {
                    countrySelectText.setText(countryCode.localName);
                    if (TextUtils.isEmpty(phoneNumber)) {
                        setLoginEnabled(false);
                    } else {
                        setLoginEnabled(true);
                    }
                    // A match also replaces countryCode, so a later login uses the typed dial
                    // code.
                    this.countryCode = countryCode;
                    findCountry = true;
                    break;
                }
            }
            // This check decides the button state after the loop and overrides the choice made on
            // a match; for example, a matched code with a five-character password ends up
            // disabled.
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password) && password.length() >= 6) {
                setLoginEnabled(true);
            } else {
                setLoginEnabled(false);
            }
            // An unmatched code disables login no matter what the other fields hold.
            if (!findCountry) {
                countrySelectText.setText(R.string.verify_phone_county_conde_unavaliable);
                setLoginEnabled(false);
            }
        } else {
            // A code that is empty after stripping, such as "+ ", shows the prompt to pick from
            // the list and keeps login disabled.
            countrySelectText.setText(R.string.verify_phone_county_select_from_list);
            setLoginEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

}
