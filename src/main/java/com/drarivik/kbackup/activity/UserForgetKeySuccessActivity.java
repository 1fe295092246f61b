/*
 * Confirmation screen after a password reset request, showing the address passed as "extra_email";
 * the OK button, the title label and the left title button all close it.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.R;

public class UserForgetKeySuccessActivity extends UserBaseActivity implements View.OnClickListener {
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取传过来的email
        email = getIntent().getStringExtra("extra_email");

        onAccountChanged(currentAccount);
    }

    @Override
    protected final void onAccountChanged(AccountInfo account) {
        super.onAccountChanged(account);

        setContentView(R.layout.reset_password_success);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.custom_title_label);
        title.setText(R.string.user_reset_password);
        title.setOnClickListener(this);
        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_email)).setText(email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.custom_title_btn_left:
        case R.id.custom_title_label:
        case R.id.tv_ok:
            finish();
            break;
        }
    }

}
