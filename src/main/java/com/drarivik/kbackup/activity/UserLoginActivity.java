/*
 * Runs the email-and-password login screen and hands off to Google, Facebook or phone login.
 * onCreate builds the layout through onAccountChanged, then wires the listeners that check input
 * as the user types or leaves a field. Errors go through showErrorTip and hideErrorTipsWrapper,
 * which share the popup, the two tip views and errorTipState. A valid login click sends a loading
 * message (8001) to loginHandler before calling the engine, and results come back to that handler.
 * An email the server already knows is stored in registeredEmail, and a matching login can be
 * turned into a Google sign-in prompt.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.LoginPageReporter;
import com.drarivik.kbackup.BmKInfoc.RegisterPageReport;
import com.drarivik.kbackup.BmKInfoc.RestoreStateCache;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.FacebookLoginHelper;
import com.drarivik.kbackup.net.GoogleSignInHelper;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.widget.NewGuidePopupWindow;
import com.drarivik.kbackup.ui.widget.ResizeLayout;
import com.drarivik.kbackup.ui.widget.ResizeLayout$OnResizeListener;
import com.drarivik.kbackup.utils.EmailExistenceChecker;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.InputMethodUtils;
import com.drarivik.kbackup.utils.ResultCallback;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.utils.ViewBackgroundUtils;

public class UserLoginActivity extends UserBaseActivity implements View.OnClickListener {

    EditText emailEdit;
    EditText passwordEdit;
    CheckBox showPasswordCheck;
    LoadingDialog popupHelper;
    View thirdPartyLayout;
    View divider;
    private GoogleSignInHelper socialLoginHelper;
    private View googlePlusLayout;
    private FacebookLoginHelper thirdPartyLoginManager;
    private LoginHandler loginHandler;
    
    /**
     * Zero means no height has been recorded yet; the first resize callback fills it, and later
     * heights are compared against it.
     */
    int baseHeight = 0;
    private TextView loginButton;
    private TextView forgetKeyText;
    /**
     * Started only when the engine has no saved user name; onDestroy stops it and clears this
     * reference.
     */
    private SavedAccountLoaderThread pendingTask = null;
    private BackupEngineClient loginEngine;
    EmailExistenceChecker emailChecker = null;
    ResultCallback emailCheckListener = null;
    /**
     * Set by the existence check when the server reports the email as known; onClick compares it
     * with the typed email to decide whether to offer Google sign-in.
     */
    String registeredEmail = null;
    Handler resizeHandler;
    
    private NewGuidePopupWindow tipPopup = null;
    private TextView tipText = null;
    View emailErrorTip = null;
    View passwordErrorTip = null;
    /**
     * Holds one of the three constants below, so a focus change or a filter hides only the tip
     * that belongs to its own field.
     */
    int errorTipState = 0;
    private final int STATE_NONE = 0;
    private final int STATE_EMAIL_ERROR = 1;
    private final int STATE_PASSWORD_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        
        loginEngine = BackupEngineClient.getInstance();
        
        // Receives the 1/0 messages from the resize listener and is also handed to the
        // saved-account loader thread.
        resizeHandler = new UserLoginHandler(this, (byte) 0);
        // initialize statics instance
        RestoreStateCache.getInstance();
        
        // Must run before any findViewById below, because this call inflates the layout.
        onAccountChanged(this.currentAccount);
        popupHelper = new LoadingDialog(this);
        loginHandler=new LoginHandler(this, popupHelper);
        // Without an intent or the extra, the source type falls back to 0.
        loginHandler.setSourceType(getIntent() == null ? (byte) 0 : getIntent().getByteExtra(
                        "user_register_option_page_plan", (byte) 0));  
        
        emailChecker = new EmailExistenceChecker();
        emailCheckListener = new ResultCallback() {
            @Override
            public void onResult(String email, 
                    boolean done, boolean hadError, boolean emailExists) {
                // Results for an email the user has since changed are dropped, so a slow reply
                // cannot flag the current text.
                if (done && email != null && 
                        email.equals(emailEdit.getEditableText().toString())) {
                    if (!hadError && !emailExists) {
                        // The view work is posted to the UI thread, so the callback may arrive on
                        // any thread.
                        UserLoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewBackgroundUtils.setBackground(emailEdit,
                                        R.drawable.user_register_edit_text_bg_error);
                                showErrorTip(emailErrorTip,
                                        R.string.email_has_not_register, true);
                                TabShowStats.reportTabShow(53);
                            }
                        });
                    }
                    
                    // A failed check sets nothing here, so registeredEmail keeps its last value.
                    if (!hadError && emailExists) {
                        UserLoginActivity.this.registeredEmail = email;
                    }
                }
            }
        };

        TextView titleView = (TextView) findViewById(R.id.custom_title_label);
        titleView.setText(R.string.user_login_log_in);
        titleView.setOnClickListener(this);
        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);
        
        divider = findViewById(R.id.divider);
        thirdPartyLayout = findViewById(R.id.third_part_login_layout);
        
        // Consumes every touch on this view, so touches there never reach views behind it or
        // onTouchEvent.
        findViewById(R.id.tv_empty).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // set-up the 3rd parties login hosts
        socialLoginHelper = new GoogleSignInHelper(this, this.loginHandler);
        this.thirdPartyLoginManager = new FacebookLoginHelper(this, 
                loginHandler, FacebookLoginHelper.STATE_LOGGING_IN);
        this.thirdPartyLoginManager.onCreate(savedInstanceState);
        thirdPartyLoginManager.bindLoginButton(thirdPartyLayout);
        findViewById(R.id.login_button_facebook).setOnClickListener(this);
        
        ResizeLayout rooLayout = (ResizeLayout) findViewById(R.id.root_layout);
        rooLayout.setOnResizeListener(new ResizeLayout$OnResizeListener() {
            
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // The larger of the two heights is kept, so a first call with oldh of 0 still
                // records a real height.
                if (baseHeight == 0) {
                    baseHeight = Math.max(h, oldh);
                }
                
                // Example: the first call with h=1200 and oldh=0 records 1200; a later h=700 sends
                // 1, and returning to 1200 sends 0.
                int msgId = (h < baseHeight) ? 1 : 0;
                resizeHandler.sendEmptyMessage(msgId);
            }
        });
        
        showPasswordCheck = (CheckBox) findViewById(R.id.switch_eye);
        showPasswordCheck.setOnClickListener(this);

        googlePlusLayout = findViewById(R.id.google_plus_login_layout);
        emailEdit = (EditText) findViewById(R.id.et_email);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        // The eye toggle is shown only while the password field holds text.
        passwordEdit.addTextChangedListener(new ActivityTextWatcher(this) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(passwordEdit.getText())) {
                    showPasswordCheck.setVisibility(View.GONE);
                } else {
                    showPasswordCheck.setVisibility(View.VISIBLE);
                }
            }
        });
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20){
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                // The length filter runs first; its result is returned unless the insertion holds
                // illegal characters.
                CharSequence out = super.filter(source, start, end, dest, dstart, dend);
                // Returning an empty string rejects the whole insertion, not just the bad
                // characters.
                if (IntentHelper.containsIllegalChars(source)) {
                    return "";
                } else if (dest != null && dest.length() >= 20 && source != null && source.length() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorTip(passwordErrorTip,
                                    R.string.user_error_password_more_than_twenty, false);
                        }
                    });
                } else if (errorTipState == STATE_PASSWORD_ERROR) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideErrorTipsWrapper();
                        }
                    });
                }
                return out;
            }
        }});
        
        loginButton = (TextView) findViewById(R.id.tv_login);
        forgetKeyText = (TextView) findViewById(R.id.tv_forgetkey);
        loginButton.setOnClickListener(this);
        forgetKeyText.setOnClickListener(this);
        // An empty name starts the background loader; a valid email fills the field and moves
        // focus to the password; any other name leaves both fields alone.
        String name = loginEngine.getUserName();
        if (TextUtils.isEmpty(name)) {
            this.pendingTask = new SavedAccountLoaderThread(this, resizeHandler);
            this.pendingTask.start();
        } else if (IntentHelper.isValidEmail(name)) {
            emailEdit.setText(name);
            passwordEdit.requestFocus();
        }
        
        // This visibility doubles as the Google-available test in onDialogConfirm and in the login
        // click.
        if (this.socialLoginHelper.isAvailable()) {
            googlePlusLayout.setVisibility(View.VISIBLE);
            googlePlusLayout.setOnClickListener(this);
        } else {
            googlePlusLayout.setVisibility(View.GONE);
        }

        emailErrorTip = findViewById(R.id.email_error_tip);
        passwordErrorTip = findViewById(R.id.password_error_tip);

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String email = null;
                
                // Gaining focus clears only an email tip; a password tip stays.
                if (hasFocus) {
                    if (errorTipState == STATE_EMAIL_ERROR) {
                        hideErrorTipsWrapper();
                    }
                } else if(emailEdit.length()>0) {
                    if (emailEdit.length()>0) {
                        email = emailEdit.getEditableText().toString();
                        if (StringUtils.isEmpty(email)) {
                            return;
                        }
                        if (!IntentHelper.isValidEmail(email)) {
                            ViewBackgroundUtils.setBackground(emailEdit, R.drawable.user_register_edit_text_bg_error);
                            showErrorTip(emailErrorTip, R.string.user_error_email_format_incorrect, true);
                        } else {
                            // The check runs asynchronously and reports to emailCheckListener,
                            // which ignores results for text that has since changed.
                            emailChecker.checkEmailExists(emailCheckListener, email);
                        }
                    }
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (errorTipState == STATE_PASSWORD_ERROR) {
                        hideErrorTipsWrapper();
                    }
                } else {
                    // An empty password is not flagged on blur; the login click catches that case.
                    if (passwordEdit.length()>0 && !(IntentHelper.isPasswordLengthValid(passwordEdit.getEditableText().toString()))) {
                        ViewBackgroundUtils.setBackground(passwordEdit, R.drawable.user_register_edit_text_bg_error);
                        showErrorTip(passwordErrorTip, R.string.user_error_password_format_incorrect, false);
                    }
                }
            }
        });
        
        findViewById(R.id.btn_phone_num_login).setOnClickListener(this);
        RegisterPageReport.getInstance().markLoginPage();
    }

    @Override
    protected final void onAccountChanged(AccountInfo info) {
        super.onAccountChanged(info);
        // Inflates the layout here, and onCreate calls this before any findViewById, so every view
        // lookup in onCreate must stay after that call or it finds nothing. A later change, once
        // onCreate has bound the views, recreates the screen to build it again in the new language.
        if (loginButton == null) {
            setContentView(R.layout.activity_login);
        } else {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loader so it does not outlive the screen.
        if (this.pendingTask != null) {
            this.pendingTask.destroy();
            this.pendingTask = null;
        }
    }

    @Override
    public final void onDialogConfirm(int requestId, Bundle data) {
        super.onDialogConfirm(requestId, data);
        // 1043 is the request id that onClick uses for the registered-email prompt, so confirming
        // it starts Google sign-in, provided the Google option is still visible.
        if (requestId == 1043 
                && googlePlusLayout.getVisibility() == View.VISIBLE) {
            performLoginAction(R.id.google_plus_login_layout, null);
        }
    }

    private void backOrExit() {
        // When the extra is set, the options screen is opened before this screen finishes; the
        // exit is reported either way.
        if (this.getIntent().getBooleanExtra("extra_is_need_back_to_option", false)) {
            this.startActivity(new Intent(this, UserRegisterOptionsActivity.class));
        }
        LoginPageReporter.reportLoginClick(23);
        this.finish();
    }
    
    private void performLoginAction(int actionOnView, Bundle data) {
        switch (actionOnView) {
        // A null bundle does nothing; onClick always passes one that holds "name" and "key".
        case R.id.tv_login:
            // finally we have input values correct
            // start login process
            if (null != data) {
                // Without a network it returns before any loading message or engine call.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showShortResource(
                            this, R.string.user_error_no_connection);
                    
                    KLog.error(KLog.KLogFeature.login, "kingsoft login fail no net");
                    
                    return;
                }
                
                InputMethodUtils.hideSoftInput(this);
                data.putString("msg",KBackupApplication.mContext.getString(R.string.str_loading_login));
                // Message 8001 carries the "msg" loading text to loginHandler before the request
                // starts, and the engine reports back to the same handler.
                Message msg=loginHandler.obtainMessage(8001);
                msg.setData(data);
                loginHandler.sendMessage(msg);
                loginHandler.setLoginType(2);
                loginHandler.setStartTime(System.currentTimeMillis());
                loginHandler.setStartTime(System.currentTimeMillis());
                loginHandler.setLoginType(2);
                KLog.info(KLog.KLogFeature.login, " before do login request");
                loginEngine.login(data.getString("name"), data.getString("key"), 
                        null, "", 6, loginHandler);
            }
            break;
        case R.id.google_plus_login_layout:
            // The start time and login type 0 are set before signIn so the handler can use them
            // when the result arrives.
            this.loginHandler.setStartTime(System.currentTimeMillis());
            this.loginHandler.setLoginType(0);
            this.socialLoginHelper.signIn();
            // The click path passes null, so a new bundle is made to carry the loading text.
            if (data == null) {
                data = new Bundle();
            }
            data.putString("msg",
                    KBackupApplication.mContext.getString(R.string.str_loading_login));
            Message msg = this.loginHandler.obtainMessage(8001);
            msg.setData(data);
            this.loginHandler.sendMessage(msg);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers receive every result, and each is left to ignore request codes it does not
        // own.
        this.socialLoginHelper.onActivityResult(requestCode, resultCode, data);     
        thirdPartyLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.custom_title_btn_left:
        case R.id.custom_title_label:
            this.backOrExit();
            break;
        case R.id.switch_eye:
            Editable e = passwordEdit.getText();
            // Checked shows the password as plain text; unchecked masks it again.
            if (showPasswordCheck.isChecked()) {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type can reset the typeface, so sans-serif is applied again to
            // match onCreate.
            passwordEdit.setTypeface(Typeface.SANS_SERIF);
            if (e instanceof Spannable) {
                int position = Selection.getSelectionEnd((Spannable) e);
                // The cursor goes back to where it was; with no selection end (negative), it goes
                // to the end of the text.
                passwordEdit.setSelection(position < 0 ? e.length() : position);
            }
            LoginPageReporter.reportLoginClick(5);
            break;
        case R.id.login_button_facebook:
            // Only the click is reported here; this case does not start the Facebook sign-in.
            LoginPageReporter.reportLoginClick(1);
            break;
        case R.id.google_plus_login_layout:
            performLoginAction(R.id.google_plus_login_layout, null);
            LoginPageReporter.reportLoginClick(0);
            break;
        case R.id.btn_phone_num_login:
            Intent intent = new Intent();
            intent.setClass(this, UserLoginByPhoneActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_login:
            String name = this.emailEdit.getText().toString();
            String key = this.passwordEdit.getText().toString();
            
            // Both backgrounds are reset first so an error from an earlier attempt does not
            // linger; only the first failing check below marks a field.
            ViewBackgroundUtils.setBackground(emailEdit, R.drawable.user_register_edit_text_bg);
            ViewBackgroundUtils.setBackground(passwordEdit, R.drawable.user_register_edit_text_bg);
            
            if (TextUtils.isEmpty(name)) {
                ViewBackgroundUtils.setBackground(emailEdit, R.drawable.user_register_edit_text_bg_error);
                showErrorTip(emailErrorTip, R.string.user_error_enter_your_email, true);
                LoginPageReporter.reportLoginClick(7);
            } else if (!IntentHelper.isValidEmail(name)) {
                ViewBackgroundUtils.setBackground(emailEdit, R.drawable.user_register_edit_text_bg_error);
                showErrorTip(emailErrorTip, R.string.user_error_email_format_incorrect, true);
                LoginPageReporter.reportLoginClick(7);
            } else if (!IntentHelper.isPasswordLengthValid(key)) {
                ViewBackgroundUtils.setBackground(passwordEdit, R.drawable.user_register_edit_text_bg_error);
                showErrorTip(passwordErrorTip, R.string.user_error_password_format_incorrect, false);
                LoginPageReporter.reportLoginClick(7);
            } else if (googlePlusLayout.getVisibility() == View.VISIBLE // has Google
                    && this.registeredEmail != null
                    && this.registeredEmail.equals(name)) {
                Bundle data = new Bundle();
                data.putString("accountName", this.registeredEmail);
                BackupPromptDialogFragment alert = BackupPromptDialogFragment.newInstance(
                        getSupportFragmentManager());
                alert.showWithArgs(1043, data);
                TabShowStats.reportTabShow(51);
            } else {
                // input correct
                KLog.info(KLog.KLogFeature.login,
                        "=================kinfsot login start=================");
                Bundle data = new Bundle();
                data.putString("name", name);
                data.putString("key", key);
                this.performLoginAction(R.id.tv_login, data);
                LoginPageReporter.reportLoginClick(2);
            }
            break;
        case R.id.tv_forgetkey:
            // The current email text goes along as "name", even when it is empty or invalid.
            name = this.emailEdit.getText().toString();
            Bundle data = new Bundle();
            data.putString("name", name);
            Intent forgetPswIntent = new Intent();
            forgetPswIntent.putExtras(data);
            forgetPswIntent.setClass(this, UserForgetKeyActivity.class);
            startActivity(forgetPswIntent);
            LoginPageReporter.reportLoginClick(3);
            break;
        default:
            break;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a touch down, a tip popup that was hidden consumes the event first; otherwise closing
        // the soft keyboard consumes it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (hideErrorTipsWrapper()) { // to make sure error tip is hid first
                return true;
            } else if (InputMethodUtils.hideSoftInput(this)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The loading dialog gets the back key first, then the error tip; only if neither
            // handled it does the screen exit.
            boolean handled = popupHelper.handleBackPressed()
                    || hideErrorTipsWrapper();
            if (!handled) {
                backOrExit();
            }
            // After backOrExit this returns false, and the base key handling is not called.
            return handled;
        } else {
            return false;
        }
    }
    
    @Override
    protected void onResume() {
        // statsReported comes from the base class, so the show is reported once per instance even
        // across repeated resumes.
        if (!this.statsReported) {
            this.statsReported = true;
            TabShowStats.reportTabShow(3);
        }
        super.onResume();
    }

    // Shows the current error tip again on the UI thread
    void showErrorTipWrapper() {
        // Message id 0 keeps the popup's current text, so this reshows the last message; with
        // STATE_NONE it shows nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorTipState == STATE_EMAIL_ERROR) {
                    showErrorTip(emailErrorTip, 0, true);
                } else if (errorTipState == STATE_PASSWORD_ERROR) {
                    showErrorTip(passwordErrorTip, 0, false);
                }
            }
        });
    }

    private void showErrorTip(View targetAnchor,
            int tipMessageId, boolean emailErrorWhenUp) {
        // The popup and its text view are created on first use and reused for every later tip.
        if (tipPopup == null) {
            tipPopup = new NewGuidePopupWindow(this);
            tipText = new TextView(this);
            tipText.setTextColor(Color.WHITE);
            tipPopup.addContentView(tipText);
        }
        
        // Zero or less leaves the previous text, which is how showErrorTipWrapper reshows a tip.
        if (tipMessageId > 0) {
            tipText.setText(tipMessageId);
        }
        
        int XOff = (int) getResources().getDimension(
                R.dimen.tip_right_offset);
        // Only one of the two tip views is visible at a time, and the state records which field it
        // belongs to.
        if (emailErrorWhenUp) {
            emailErrorTip.setVisibility(View.VISIBLE);
            passwordErrorTip.setVisibility(View.INVISIBLE);
            tipPopup.setBottom();
            errorTipState = STATE_EMAIL_ERROR;
            
        } else {
            emailErrorTip.setVisibility(View.INVISIBLE);
            passwordErrorTip.setVisibility(View.VISIBLE);
            tipPopup.setTop();
            errorTipState = STATE_PASSWORD_ERROR;
        }
        // A failed show is printed and swallowed, so the tip view and errorTipState stay set even
        // when the popup did not appear.
        try {
            tipPopup.show(targetAnchor, XOff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final boolean hideErrorTipsWrapper() {
        // Views and state are reset even when no popup exists; the result is true only when a
        // popup was created and its hide returned true.
        emailErrorTip.setVisibility(View.INVISIBLE);
        passwordErrorTip.setVisibility(View.INVISIBLE);
        errorTipState = STATE_NONE;
        
        return tipPopup != null && tipPopup.hide();
    }

}
