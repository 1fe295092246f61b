/*
 * Shows a feature guide with a single button, whose destination depends on the login_state intent
 * extra. State 2 opens MainActivity asking it to show the backup-item picker. State 1 opens the
 * registration options. Any other value, including the default 0, only closes the guide. The guide
 * always finishes after the click, so it is not left on the back stack.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.kbackup.R;

public class NewFeatureActivity extends BaseActivity implements View.OnClickListener {

    private ImageView featureButton;
    private int loginState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feature_guide_layout);
        Intent intent = getIntent();
        loginState = intent.getIntExtra("login_state", 0);

        featureButton = (ImageView) findViewById(R.id.new_feature_btn);
        featureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_feature_btn:
                if (loginState == 2) {
                	
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("is_need_to_show_select_backup_items_view", true);
                    startActivity(intent);
                }
                else if(loginState == 1)
                {
                	Intent intent = new Intent(this, UserRegisterOptionsActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }
}
