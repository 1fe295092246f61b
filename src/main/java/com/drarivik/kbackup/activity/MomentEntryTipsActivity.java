/*
 * Explains the photo moment feature and, on confirm, starts MomentEntryActivity for a result under
 * request 0. Every other button logs a PhotoActivityReport code and closes the screen. When the
 * entry activity reports that its choice dialog was cancelled, this screen stays open so the user
 * can try again.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.PhotoActivityReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.utils.InputMethodUtils;

public class MomentEntryTipsActivity extends BaseActivity implements View.OnClickListener {

    Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_moment_entry_tips);
        super.onCreate(savedInstanceState);
        
        View view = findViewById(R.id.activity_custom_titile);
        TextView titleTextView = (TextView) view.findViewById(R.id.custom_title_label);
        titleTextView.setText(R.string.moment_entry_tips_title);
        titleTextView.setClickable(true);
        titleTextView.setOnClickListener(this);
        ((ImageButton) view.findViewById(R.id.custom_title_btn_left)).setOnClickListener(this);
        
        Button cancelButton = (Button) findViewById(R.id.bottom_btn_cancel);
        cancelButton.setOnClickListener(this);
        
        Button okButton = (Button) findViewById(R.id.bottom_btn_ok);
        okButton.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        // statsReported comes from BaseActivity. Setting it before the report makes the page
        // report happen once per instance, even though onResume runs on every return.
        if (!statsReported) {
            //上报页面统计
            statsReported = true;

            PhotoActivityReport.reportPhotoActivity(2);
        }

        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        InputMethodUtils.hideSoftInput(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 0:
            if (resultCode == RESULT_OK && data != null) {
                // Extra value 0 means the entry activity ended without its dialog being cancelled,
                // so this screen closes too. Value 1 (dialog cancelled) keeps it open. A missing
                // extra reads as 0, and a non-OK result or missing data also closes it.
                if(data.getIntExtra("extra_is_need_to_finish", 0) == 0) {
                    finish();
                }
            } else {
                finish();
            }
            break;
        default:
            finish();
            break;
        }
    }

    @Override
    public void onClick(View view) {
        
        switch (view.getId()) {
        case R.id.custom_title_btn_left:
        case R.id.custom_title_label:
            //点击‘取消’
            PhotoActivityReport.reportPhotoActivity(9);
            break;

        case R.id.bottom_btn_cancel:
            //点击底部取消
            PhotoActivityReport.reportPhotoActivity(4);
            break;

        case R.id.bottom_btn_ok:
            //点击‘确定’
            PhotoActivityReport.reportPhotoActivity(3);
            //点击确定，跳到选择图片页
            Intent intent = new Intent(this, MomentEntryActivity.class);
            startActivityForResult(intent, 0);
            // Returns instead of breaking, so the shared finish below is skipped and this screen
            // waits for the result.
            return;

        default:
            break;
        }

        // Reached from both cancel paths and from unknown ids.
        finish();
    }
}
