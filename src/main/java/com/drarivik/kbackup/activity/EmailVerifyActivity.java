/*
 * Email verification screen: the user types a code and submits it, or asks for another email, and
 * both requests go through BackupEngineClient with an EmailVerifyHandler as the callback.
 * onAccountChanged builds the layout and every helper from the intent extras. onResume may query
 * the server and then restores any resend cooldown from the stored time of the last request. The
 * isSubmitting and isCounting flags block repeated requests, and the static helpers reset them
 * from outside the instance.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.LoginPageReporter;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.UserErrorMessages;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.SpanUtils;
import com.drarivik.kbackup.utils.ToastUtils;

/**
 * 邮箱验证的主界面Activity
 */
public class EmailVerifyActivity extends BaseActivity implements View.OnClickListener {
    private EditText codeInput;
    private TextView tipsView;
    private BackupEngineClient engine;
    private EmailVerifyHandler engineCallback;

    /**
     * True while the countdown runs; it stops a second timer from starting and makes resend clicks
     * do nothing.
     */
    boolean isCounting;
    private CountDownTimer countDownTimer;
    Button resendButton;
    /**
     * Set when a code is submitted; in this class it is cleared only through clearSubmitting.
     */
    boolean isSubmitting;

    LoadingDialog dialog;
    BackupPromptDialogFragment fragmentHelper;
    BackupSettings userPrefs;
    UserInfo accountManager;

    private String email;
    /**
     * 为true时，若邮箱未验证且网络可用，onResume中会请求服务器。
     */
    private boolean checkImmediately = true;

    /**
     * The activity argument is not used; the message is looked up by error type and code and shown
     * as a short toast.
     */
    static void showUserError(EmailVerifyActivity activity, int errorType, int errorCode) {
        ToastUtils.showShortMessage(UserErrorMessages.getInstance().getErrorMessage(errorType, errorCode));
    }

    /**
     * 结束倒计时状态，始终返回false
     */
    static boolean clearCounting(EmailVerifyActivity activity) {
        activity.isCounting = false;
        return false;
    }

    /**
     * 结束提交状态，始终返回false
     */
    static boolean clearSubmitting(EmailVerifyActivity activity) {
        activity.isSubmitting = false;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onAccountChanged(currentAccount);
    }

    @Override
    protected final void onAccountChanged(AccountInfo account) {
        // The layout is inflated again and every helper recreated on each call, so an account
        // change resets the whole screen; checkImmediately is re-read from the intent with a
        // default of true.
        this.setContentView(R.layout.activity_email_verify);
        engine = BackupEngineClient.getInstance();
        fragmentHelper = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
        dialog = new LoadingDialog(this);
        engineCallback = new EmailVerifyHandler(this);
        userPrefs = BackupSettings.getInstance(KBackupApplication.mContext);
        accountManager = UserInfo.getInstance(KBackupApplication.mContext);
        email = getIntent().getStringExtra("extra_user_email");
        checkImmediately = getIntent().getBooleanExtra(
                "extra_user_is_need_check_verify_immediately", true);
        TextView titleText = (TextView) findViewById(R.id.custom_title_label);
        titleText.setText(R.string.email_verify_address);
        titleText.setOnClickListener(this);
        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        resendButton  = (Button)findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.et_code);
        tipsView = (TextView)findViewById(R.id.tv_verify_tips);
        // A missing email becomes "" so the formatted tip and the highlight both receive a
        // non-null string.
        if(TextUtils.isEmpty(email)) {
            email = "";
        }
        String tips = getString(R.string.email_verify_tips, email);
        int color = KBackupApplication.mContext.getResources().getColor(R.color.peddle_cloud_blue);
        SpannableString spannableString = SpanUtils.highlightText(tips,
                email, 14, color, true);
        tipsView.setText(spannableString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!statsReported) {
            statsReported = true;
            TabShowStats.reportTabShow(14);
        }
        // The server is asked only when checkImmediately is set and the stored verified flag is
        // not 1; with no network the check is skipped silently, while the cooldown is restored
        // either way.
        if(checkImmediately && accountManager != null && accountManager.getUserEmailVerified() != 1) {
            if(NetworkUtils.isNetworkAvailable(this)) {
                engine.startBackupCount(engineCallback);
            }
        }
        startCountDown();
    }

    /**
     * 上次申请验证邮件未满60秒时，开始倒计时
     */
    final void startCountDown() {
        // Keeps a repeated onResume from starting a second timer on top of a running one.
        if(isCounting) {
            return;
        }
        long lastResend = userPrefs.getLastApplyVerifyEmailTime();
        long timeDelta = System.currentTimeMillis() - lastResend;
        // For example, a request 20,000 ms ago starts a 40,000 ms timer. A delta of zero or less,
        // such as a stored time in the future, or one over 60 s, leaves the button enabled.
        if(timeDelta <= 0 || timeDelta > 60000L) {
            return;
        }

        int color = getResources().getColor(R.color.black);
        /**
         * 60秒的禁止点击时间
         */
        isCounting = true;
        resendButton.setBackgroundResource(R.drawable.user_register_options_email);
        resendButton.setTextColor(color);
        resendButton.setEnabled(false);
        countDownTimer = new CountDownTimer(60000 - timeDelta, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the seconds, so 39,500 ms remaining shows 39.
                String timeTick = getString(R.string.email_verify_resend_with_time_tick,
                        millisUntilFinished / 1000);
                resendButton.setText(timeTick);
            }

            @Override
            public void onFinish() {
                // The flag is cleared before the button is restored, so resend clicks work again
                // once the timer ends.
                isCounting = false;
                resetResendButton();
            }
        };
        countDownTimer.start();
    }

    final void resetResendButton() {
        int color = getResources().getColor(R.color.white);
        resendButton.setTextColor(color);
        resendButton.setBackgroundResource(R.drawable.user_register_btn);
        resendButton.setText(R.string.email_verify_resend);
        resendButton.setEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //reset countDownTimer
        this.checkImmediately = true;
        if(countDownTimer != null) {
            isCounting = false;
            countDownTimer.cancel();
            countDownTimer = null;
        }
        resetResendButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_title_btn_left:
            case R.id.custom_title_label:
                finish();
                break;
            case R.id.btn_confirm:
                // While a submission is pending, further confirm clicks are ignored and not
                // reported. Otherwise the click is reported whether or not the network is
                // available.
                if(!isSubmitting) {
                    if(NetworkUtils.isNetworkAvailable(this)) {
                        String code = codeInput.getText().toString();
                        // An empty code is sent as "" rather than skipping the request.
                        code = TextUtils.isEmpty(code) ? "" : code;
                        isSubmitting = true;
                        engine.startPathArgTask(code, engineCallback);
                        dialog.show(1,
                                R.string.str_loading);
                    }
                    else {
                        ToastUtils.showShortResource(this, R.string.user_error_no_connection);
                    }
                    LoginPageReporter.reportLoginClick(21);
                }
                break;
            case R.id.btn_resend:
                if(NetworkUtils.isNetworkAvailable(this)) {
                    // Resend is ignored silently while counting; this branch does not start the
                    // cooldown itself, since startCountDown only starts it from the stored
                    // last-request time.
                    if(!isCounting) {
                        engine.startBackupState(engineCallback);
                        dialog.show(1,
                                R.string.str_loading);
                    }
                }
                else {
                    ToastUtils.showShortResource(this, R.string.user_error_no_connection);
                }
                LoginPageReporter.reportLoginClick(22);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean isHandled = false;
        // The loading dialog gets the back key first, and the activity finishes only if the dialog
        // did not handle it. Every key returns the dialog's result or false, without calling
        // super.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            isHandled = dialog.handleBackPressed();
            if(!isHandled) {
                finish();
            }
        }
        return isHandled;
    }

}
