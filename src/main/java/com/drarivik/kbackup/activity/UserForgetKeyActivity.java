/*
 * Screen for requesting a password reset by email. onAccountChanged builds the layout, fills in
 * the field from a valid "name" extra and wires the buttons. Pressing reset checks the address,
 * hides the keyboard and passes it with the shared handler to the backup engine's resetPassword.
 * The back key goes to the LoadingDialog first, and touches not taken by child views hide the
 * keyboard.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.InputMethodUtils;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.utils.ViewBackgroundUtils;

public class UserForgetKeyActivity extends UserBaseActivity implements View.OnClickListener {

    private View resetButton;
    private EditText emailInput;

    private BackupEngineClient engine;
    LoadingDialog dialog;

    private Handler handler = new UserForgetKeyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engine = BackupEngineClient.getInstance();

        onAccountChanged(currentAccount);
    }

    @Override
    protected final void onAccountChanged(AccountInfo account) {
        super.onAccountChanged(account);

        setContentView(R.layout.activity_user_forgetkey);
        dialog = new LoadingDialog(this);

        // Returning true consumes every touch on tv_empty, so it is not passed to views behind it
        // or to this activity's onTouchEvent.
        findViewById(R.id.tv_empty).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        resetButton = findViewById(R.id.btn_reset);
        emailInput = (EditText) findViewById(R.id.et_email);
        resetButton.setOnClickListener(this);

        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.custom_title_label);
        title.setOnClickListener(this);
        title.setText(R.string.user_reset_password);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            String name = b.getString("name");
            if (IntentHelper.isValidEmail(name)) {
                emailInput.setText(name);
            }
        }
    }

    String email;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.custom_title_btn_left:
        case R.id.custom_title_label:
            finish();
            break;

        case R.id.btn_reset: {
            String name = emailInput.getText().toString();
            // The normal background is restored on every press before the check, so an earlier
            // error highlight clears once the address is valid.
            ViewBackgroundUtils.setBackground(emailInput, R.drawable.user_register_edit_text_bg);

            if (!IntentHelper.isValidEmail(name)) {
                ViewBackgroundUtils.setBackground(emailInput, R.drawable.user_register_edit_text_bg_error);
                ToastUtils.showShortResource(KBackupApplication.mContext, R.string.user_error_email_format_incorrect);
                return;
            }

            InputMethodUtils.hideSoftInput(UserForgetKeyActivity.this);
            email = name;
            engine.resetPassword(email, handler);
            // Message 8001 goes to the same handler given to resetPassword, right after the
            // request call returns.
            handler.sendEmptyMessage(8001);
        }
            break;
        default:
            break;
        }

    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {

        // Touches that no child view consumed hide the soft keyboard, and hideSoftInput's result
        // decides whether the event counts as handled.
        return InputMethodUtils.hideSoftInput(UserForgetKeyActivity.this);
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean intercept = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The dialog gets the first chance at the back key; when it declines, the screen
            // finishes and false is returned, while other keys return false without reaching
            // super.onKeyDown.
            intercept = dialog.handleBackPressed();
            if (!intercept) {
                finish();
            }
        }

        return intercept;
    }
}
