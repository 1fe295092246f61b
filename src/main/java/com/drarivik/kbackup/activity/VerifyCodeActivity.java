/*
 * Runs the phone-verification screen. onCreate takes the country code and number from the intent,
 * or else from BackupSettings, builds the views, and then starts the SMS countdown or shows the
 * voice tips, depending on CodeVerifySwitch and whether BindPhoneManager is counting down. The
 * activity registers with the BindPhoneManager singleton as bind callback and verify-result
 * listener in onResume, and removes both in onPause. Codes can be typed, passed as an intent
 * extra, carried in a bindsms/ data link or delivered to onCodeReceived; the non-typed paths fill
 * the input and click the verify button. The countdown callbacks read the manager's current state
 * to choose between the SMS countdown, the voice countdown and the voice-tip views.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.BmKInfoc.SendCodeStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindCallback;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.activity.helper.CodeVerifySwitch;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.activity.helper.VerifyResultListener;
import com.drarivik.kbackup.activity.helper.VerifyStateListener;
import com.drarivik.kbackup.activity.helper.VerifyTimerListener;
import com.drarivik.kbackup.activity.helper.VoiceRequestListener;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.dialog.AlertDialog2;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.SpanUtils;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

public class VerifyCodeActivity extends BaseActivity implements
        BindCallback, VerifyStateListener, VerifyResultListener,
        VoiceRequestListener, VerifyTimerListener {
    /**
     * These fields are package-private so the listener classes in this package can read them.
     */
    String countryCode = null;
    private String phoneNumber = null;
    /**
     * Copy of phoneNumber. It is used by the voice dialog, verifyCode and the stats report.
     */
    String displayPhone = null;
    private VerifyCodeClickListener clickListener = null;
    EditText codeInput = null;
    private ContentObserver smsObserver = null;
    private LoadingDialog loadingHelper = null;
    private Button resendButton = null;
    Button verifyButton = null;
    private TextView smsCountDownView = null;
    private TextView voiceCountDownView;
    LinearLayout voiceTipsLayout = null;
    private TextView tipView = null;
    private TextView tryAudioView = null;
    /**
     * Set once onCodeReceived has filled and submitted a code.
     */
    private boolean codeReceived = false;
    private int requestState = 2;
    /**
     * Parsed from DealPhoneManager's local value in onCreate and reported as pver. It stays 0 when
     * that value is empty.
     */
    private int countryCodeId = 0;
    /**
     * Comes from the launching intent and defaults to "Resend". It only decides the label of
     * tryAudioView.
     */
    String requireCodeType = "";
    /**
     * Created on the first voice dialog and reused for later ones.
     */
    AliDialogBuilder voiceDialogBuilder = null;
    /**
     * The dialog last shown by showVoiceVerificationDialog. The OK and Cancel listeners dismiss
     * it.
     */
    AlertDialog2 voiceAlert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get phone number info from intent
        Intent intent = getIntent();
        if (intent != null) {
            countryCode = intent.getStringExtra("extra_key_country_code");
            phoneNumber = intent.getStringExtra("extra_key_phone_number");

            // get phone number info from setting
            if (countryCode == null || phoneNumber == null) {
                countryCode = BackupSettings.getInstance(this).getBindPhoneCountryCode();
                phoneNumber = BackupSettings.getInstance(this).getBindPhoneNumber();
            }

            displayPhone = phoneNumber;
        }
        String localCCode = DealPhoneManager.getInstance(this).getLocalTimeVersion();
        if(!TextUtils.isEmpty(localCCode)){
            countryCodeId = CountryCodeHelper.toInt(localCCode);
        }

        // finish() only schedules the close, so the rest of onCreate still runs with these values.
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNumber)) {
            finish();
        }

        // set up layout and listeners
        setContentView(R.layout.activity_verify_code);
        loadingHelper = new LoadingDialog(this);
        // One listener instance serves the title, back button, phone icon, try-audio text, verify
        // button and resend button.
        clickListener = new VerifyCodeClickListener(this, (byte) 0);

        // custom title view
        TextView titleView = (TextView) findViewById(R.id.custom_title_label);
        titleView.setText(R.string.str_complete_persional_info);
        titleView.setClickable(true);
        titleView.setOnClickListener(clickListener);
        ImageButton backButton = (ImageButton) findViewById(R.id.custom_title_btn_left);
        backButton.setOnClickListener(clickListener);
        ImageView phoneIcon = (ImageView) findViewById(R.id.phone_num_img);
        phoneIcon.setOnClickListener(clickListener);

        // initialize plain variables
        String phoneNumberToDisplay = (new StringBuilder()).append("+")
                .append(countryCode).append(" ").append(phoneNumber).toString();
        tipView = (TextView) findViewById(R.id.tv_verify_code_tip);

        // set up bind phone describe
        setTipMessage(R.string.verify_phone_bind_phone_describe_2);

        TextView phoneInDetails = (TextView) findViewById(R.id.phone_num_tv);
        phoneInDetails.setText(phoneNumberToDisplay);

        tryAudioView = (TextView) findViewById(R.id.tv_voice_tips_try_audio);
        tryAudioView.setOnClickListener(clickListener);

        voiceTipsLayout = (LinearLayout) findViewById(R.id.voice_tips_layout);

        codeInput = (EditText) findViewById(R.id.et_verify_code);

        // decorate code input edit text
        codeInput.requestFocus();
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
        codeInput.setKeyListener(new DigitsKeyListener(false, true));
        codeInput.addTextChangedListener(new VerifyCodeTextWatcher(this, (byte) 0));

        verifyButton = (Button) findViewById(R.id.btn_verify_phone);
        verifyButton.setOnClickListener(clickListener);

        resendButton = (Button) findViewById(R.id.btn_verify_code_resend);
        resendButton.setOnClickListener(clickListener);

        smsCountDownView = (TextView) findViewById(R.id.tv_sms_should_arrive_count_down);

        voiceCountDownView = (TextView) findViewById(R.id.tv_voice_count_down);

        // The button starts disabled. fillCodeAndVerify enables it before clicking it
        // programmatically.
        setVerifyButtonEnabled(false);

        // report infoc here
        reportEvent(BindPhoneStats.code4);

        requireCodeType = getIntent().getStringExtra("extra_key_require_code_type");

        if(requireCodeType == null ){
            requireCodeType = "Resend";
        }
        // Only the exact text "Try Audio verification" labels the link for voice and reports
        // code18. Any other value, including the "Resend" default, gets the str_resend label.
        if(tryAudioView != null){
            if(requireCodeType!=null){
                if(requireCodeType.equals("Try Audio verification")){
                    tryAudioView.setText(this.getString(R.string.verify_phone_use_voice_tips_voice));
                    this.reportEvent(BindPhoneStats.code18);

                }else{
                    tryAudioView.setText(this.getString(R.string.str_resend));

                }
            }
        }

        // The SMS countdown starts only while the switch is off. The switch is then turned off, so
        // the next onCreate starts the countdown unless something turns the switch on again.
        if(!CodeVerifySwitch.getInstance(this).isEnabled())
            startSmsCountDown();
        CodeVerifySwitch.getInstance(this).setEnabled(false);
        // An already registered callback, such as a bind started from a received SMS, is told
        // that binding goes on before onResume registers this activity as the callback.
        if(BindPhoneManager.getInstance(getApplicationContext()).getBindCallback()!=null){
            BindPhoneManager.getInstance(getApplicationContext()).getBindCallback().onBindingStart();
        }

        // This check runs after the possible startSmsCountDown call, so a countdown the manager
        // reports as running keeps the voice tips hidden.
        if(!BindPhoneManager.getInstance(getApplicationContext()).isCountingDown()){
            showVoiceTipLayout();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A fresh dialog view is inflated on each call, but the builder is reused. The shown dialog is
     * kept in voiceAlert so the button listeners can close it.
     */
    void showVoiceVerificationDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.voice_verification_dialog, null);
        Button okButton = (Button) dialogView.findViewById(R.id.btn_bind_phone_dialog_ok);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btn_bind_phone_dialog_cancel);
        TextView phoneView = (TextView) dialogView.findViewById(R.id.tv_bind_phone_long_sub);
        if (voiceDialogBuilder == null) {
            voiceDialogBuilder = new AliDialogBuilder(this);
        }
        okButton.setOnClickListener(new VoiceDialogOkListener(this));
        cancelButton.setOnClickListener(new VoiceDialogCancelListener(this));
        phoneView.setText("+" + countryCode + " " + displayPhone);
        voiceDialogBuilder.setView(dialogView);
        voiceAlert = voiceDialogBuilder.show();
    }

    /**
     * The countdown is started with state STATE_SMS_COUNTDOWN, 600 and "hour", and with this
     * activity as timer listener. Later updates and the end arrive in onCountDownUpdate and
     * onCountDownEnded.
     */
    private void startSmsCountDown() {
        voiceTipsLayout.setVisibility(View.GONE);
        smsCountDownView.setVisibility(View.VISIBLE);
        BindPhoneManager.getInstance(getApplicationContext()).startCountDown(BindPhoneManager.STATE_SMS_COUNTDOWN,
                R.string.verify_code_sms_should_arrive_count_down, 60 * 10, "hour",this);
    }

    /**
     * Besides swapping the visible views, this asks the manager for a new SMS code every time it
     * runs.
     */
    private void showVoiceTipLayout() {
        smsCountDownView.setVisibility(View.GONE);
        voiceTipsLayout.setVisibility(View.VISIBLE);
        BindPhoneManager.getInstance(getApplicationContext()).requestSmsCode();
    }

    /**
     * Formats the resource with "1GB" and colours that text. The replace turns a "1 GB" in the
     * formatted text back into "1GB" so the colour span can find it. If SpanUtils returns null or
     * an empty span, the plain string is shown.
     */
    public final void setTipMessage(int researchId) {
        String bindPhoneDescribe = getString(researchId, "1GB");

        bindPhoneDescribe = bindPhoneDescribe.replace("1 GB", "1GB");

        SpannableString result = SpanUtils.setColorSpan(bindPhoneDescribe,
                "1GB", getResources().getColor(
                        R.color.edit_text_highlight));
        if (result != null && result.length() != 0) {
            tipView.setText(result);
        } else {
            tipView.setText(bindPhoneDescribe);
        }
    }

    // maps server error codes to messages
    private void showErrorMessage(int errorCode) {
        int stringId;
        switch (errorCode) {
            case -33007:
                stringId = R.string.str_verification_code_is_wrong;
                break;
            case -33006:
                stringId = R.string.str_can_not_send_sms;
                break;
            case -33005:
                stringId = R.string.str_the_phone_number_has_been_bound;
                break;
            case -33004:
                stringId = R.string.str_the_phone_number_format_is_incorrect;
                break;
            // Any code other than -33004 to -33007, including 0 or a positive value, falls back to
            // the network-error title string.
            default:
                stringId = R.string.delete_net_err_alert_title;
                break;
        }
        ToastUtils.showShortResource(VerifyCodeActivity.this, stringId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A code passed as extra_key_code_no is filled and submitted on each resume while the
        // intent still carries it.
        String codeString = this.getIntent().getStringExtra("extra_key_code_no");
        if (codeString != null && codeString.length() > 0) {
            fillCodeAndVerify(codeString);
        }

        // Registration here and removal in onPause mean that bind and verify results only reach
        // this screen while it is resumed.
        BindPhoneManager.getInstance(getApplicationContext()).setBindCallback(
                this);
        BindPhoneManager.getInstance(getApplicationContext())
                .setVerifyResultListener(this);

        // A mobile-linked user goes to MainActivity and a user without a token goes to login. Only
        // the remaining case checks the data link.
        UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
        if (Boolean.valueOf(userInfo.isMobile())) {
            IntentHelper.startActivityByClass(this,
                    MainActivity.class);
            finish();
        } else if (!userInfo.hasToken()) {
            IntentHelper.startActivityByClass(this,
                    UserLoginActivity.class);
            finish();
        } else if(getIntent()!=null){
            String dataString = getIntent().getDataString();
            if(dataString!=null){
                // For example, "abc/bindsms/123456" splits into two parts and the 6-character
                // "123456" is submitted with SendCodeStats code 3. A 5-digit code or a second
                // "bindsms/" in the link is ignored.
                String[] split = dataString.split("bindsms/");
                if (split.length == 2){
                    if(split[1].length() == 6){
                        SendCodeStats.getInstance().setCode(3);
                        fillCodeAndVerify(split[1]);
                    }
                }
            }
        }

        // Runs after routing on every resume, including the resumes that finish the activity.
        BindStateManager.getInstance(getApplicationContext()).clear();

    }

    @Override
    protected void onPause() {
        super.onPause();

        BindPhoneManager.getInstance(this).setBindCallback(null);
        BindPhoneManager.getInstance(this).setVerifyResultListener(null);
    }

    /**
     * The verifyButton null check allows calls before onCreate has looked up the button. Text
     * colour follows the enabled state: white when enabled, button_text_color_unable when
     * disabled.
     */
    void setVerifyButtonEnabled(boolean enable) {
        if (verifyButton != null) {
            verifyButton.setEnabled(enable);
            if (enable) {
                verifyButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                verifyButton.setTextColor(getResources().getColor(
                        R.color.button_text_color_unable));
            }
        }
    }

    final void showLoading() {
        if (loadingHelper != null) {
            loadingHelper.show(1,
                    R.string.str_loading);
        }
    }

    @Override
    public final void hideLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    /**
     * Empty input shows the wrong-code toast without contacting the manager. Otherwise the code is
     * sent with countryCode and displayPhone.
     */
    public final void submitVerifyCode() {
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortResource(VerifyCodeActivity.this,
                    R.string.str_verification_code_is_wrong);
        } else {
            BindPhoneManager.getInstance(getApplicationContext()).verifyCode(
                    code, countryCode, displayPhone);
            // Values 3 (set by the bindsms link path) and 4 (set by fillCodeAndVerify) are kept.
            // Any other value becomes 2.
            if(SendCodeStats.getInstance().getCode() != 3 && SendCodeStats.getInstance().getCode() != 4)
            SendCodeStats.getInstance().setCode(2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2001 with RESULT_OK passes the result up and closes this screen.
        if (resultCode == RESULT_OK
                && requestCode == 2001) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Puts the code in the input, enables the button and clicks it, so the code goes through the
     * same click listener as a manual tap.
     */
    private void fillCodeAndVerify(String code) {
        codeInput.setText(code);
        setVerifyButtonEnabled(true);
        // A 3 set just before by the bindsms path is kept. Otherwise the source is recorded as 4.
        if(SendCodeStats.getInstance().getCode() != 3)
        SendCodeStats.getInstance().setCode(4);
        verifyButton.performClick();
    }

    /**
     * 上报infoc
     *
     * @param pageShowValue
     */
    final void reportEvent(int pageShowValue) {
        // Each report sends the given page value together with the current region, number and
        // countryCodeId.
        BindPhoneStats.getInstance().setPageShow(pageShowValue);
        BindPhoneStats.getInstance().setRegionCode(
                CountryCodeHelper.toInt(countryCode));
        BindPhoneStats.getInstance().setPhoneNumber(displayPhone);
        BindPhoneStats.getInstance().setPver(countryCodeId);
        BindPhoneStats.getInstance().reportBindPhone();
    }

    @Override
    public final void onBindingStart() {
        if (loadingHelper != null) {
            loadingHelper.show(1,
                    R.string.verify_phone_verify_state_doing);
        }
    }

    @Override
    public final void onCodeReceived(String code) {
        System.out.println("收到：onReceive");
        fillCodeAndVerify(code);
        codeReceived = true;
        smsCountDownView.setVisibility(View.GONE);
        BindPhoneStats.getInstance().markGetCode();
    }

    @Override
    public final void showLoadingDialog() {
        showLoading();
    }

    /**
     * Left empty: countdown text arrives through onCountDownUpdate instead.
     */
    @Override
    public final void onCountDownTick() {
    }

    /**
     * The end of an SMS countdown shows the voice tips. The end of a voice countdown hides the
     * voice countdown view and shows the tips. Both paths request a new SMS code, and any other
     * state changes nothing.
     */
    @Override
    public final void onCountDownEnded() {
        if(BindPhoneManager.getInstance(getApplicationContext()).getState() == BindPhoneManager.STATE_SMS_COUNTDOWN){
            showVoiceTipLayout();
        }else if (BindPhoneManager.getInstance(getApplicationContext()).getState() == BindPhoneManager.STATE_VOICE_COUNTDOWN){
            voiceCountDownView.setVisibility(View.GONE);
            voiceTipsLayout.setVisibility(View.VISIBLE);
            BindPhoneManager.getInstance(getApplicationContext()).requestSmsCode();
        }


    }

    /**
     * Dispatches on the manager state, like onCountDownEnded. In the voice state the tip text is
     * also switched to the send-code description on every update.
     */
    @Override
    public final void onCountDownUpdate(String countingDownText) {
        if(BindPhoneManager.getInstance(getApplicationContext()).getState() == BindPhoneManager.STATE_SMS_COUNTDOWN){
            voiceTipsLayout.setVisibility(View.GONE);
            smsCountDownView.setVisibility(View.VISIBLE);
            smsCountDownView.setText(countingDownText);
        }
        else if (BindPhoneManager.getInstance(getApplicationContext()).getState() == BindPhoneManager.STATE_VOICE_COUNTDOWN){
            voiceCountDownView.setVisibility(View.VISIBLE);
            voiceTipsLayout.setVisibility(View.GONE);
            voiceCountDownView.setText(countingDownText);
            setTipMessage(R.string.verify_phone_send_code_describe);
        }
    }

    /**
     * The parameters are not used. The bind state is cleared before the screen closes.
     */
    @Override
    public final void onBindComplete(String displayPhone, String countryCode) {
        hideLoading();

        BindStateManager.getInstance(this).clear();

        finish();
    }

    @Override
    public final void onBindFail(Integer errorCode) {
        hideLoading();
        showErrorMessage(errorCode);
    }

    @Override
    public final void onVoiceRequested() {
        hideLoading();
        BindPhoneManager.getInstance(getApplicationContext()).startCountDown(BindPhoneManager.STATE_VOICE_COUNTDOWN, R.string.verify_phone_use_voice_tips_wait, 60 * 300, "min",this);
    }

    @Override
    public final void onRequestFailed(String countryCode, String displayPhone) {
        hideLoading();
        startSmsCountDown();
    }

    @Override
    public final void onRequestCanceled(int code) {
        hideLoading();
    }

    @Override
    public final void onBinding(String code, String countryCode, String displayPhone) {
    }

    @Override
    public final void onVoiceFailed(int code) {
        hideLoading();
        showErrorMessage(code);
        voiceCountDownView.setVisibility(View.GONE);
        voiceTipsLayout.setVisibility(View.VISIBLE);
    }
}
