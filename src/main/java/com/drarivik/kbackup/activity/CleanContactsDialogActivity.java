/*
 * Shows a title-less dialog with how many duplicate-name, duplicate-phone, duplicate-email and
 * invalid contacts can be cleaned, using counts read from BackupSettings in onCreate. The four
 * counts are summed for the title and shown one per row, and any row whose count is zero or less
 * is hidden. When the launching intent carries the page source extra, a show report with the same
 * counts is sent and the source is stored on ContactsOptimizeClickReport. The close button and the
 * back key schedule an upload, reset the engine's contacts-clean state and report a click, while
 * the clean button schedules an upload and opens CleanContactsCheckActivity instead.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.ContactsOptimizeClickReport;
import com.drarivik.kbackup.BmKInfoc.ContactsOptimizeShowReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.backup.ContactsRestorer;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;

public class CleanContactsDialogActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView titleView;
    private TextView dupNameView;
    private TextView dupPhoneView;
    private TextView dupEmailView;
    private TextView dupContactsView;

    private int totalCount = 0;
    private int sameNameCount = 0;
    private int samePhoneCount = 0;
    private int sameEmailCount = 0;
    private int dupContactsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes any event handler from the shared BackupEngineClient while this dialog is up;
        // nothing in this class sets one again.
        BackupEngineClient.getInstance().setEventHandler(null);

        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clean_contacts_dialog);

        // 获取各类重复联系人的个数
        sameNameCount = BackupSettings.getInstance(this).getDupNameCount();
        samePhoneCount = BackupSettings.getInstance(this).getDupPhoneCount();
        sameEmailCount = BackupSettings.getInstance(this).getDupEmailCount();
        dupContactsCount = BackupSettings.getInstance(this).getDupInvalidCount();

        // 计算出总共可以清理的条目
        totalCount = sameNameCount + samePhoneCount + sameEmailCount
                + dupContactsCount;

        Intent intent = getIntent();
        // A null intent or a missing extra skips both the stored source and the show report; the
        // dialog itself is still built.
        if (intent != null && intent.hasExtra("extra_page_srouce")) {
            byte source = intent.getByteExtra(
                    "extra_page_srouce", (byte) 0);
            // Called on the class rather than on an instance, so the source is kept for click
            // reports made afterwards.
            ContactsOptimizeClickReport.setDialogSource(source);
            ContactsOptimizeShowReport report = new ContactsOptimizeShowReport(
                    source, (byte) 1);
            report.setDuplicateName(sameNameCount);
            report.setDuplicateNumber(samePhoneCount);
            report.setDuplicateEmail(sameEmailCount);
            report.setInvalidContacts(dupContactsCount);
            report.reportContactsOptimizeShow();
        }

        findViewById(R.id.clean_contacts_dialog_close_btn).setOnClickListener(
                this);
        findViewById(R.id.clean_contacts_dialog_btn_clean)
                .setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.clean_contacts_dialog_title);
        dupNameView = (TextView) findViewById(R.id.clean_contacts_dialog_dup_name);
        dupPhoneView = (TextView) findViewById(R.id.clean_contacts_dialog_dup_phone);
        dupEmailView = (TextView) findViewById(R.id.clean_contacts_dialog_dup_email);
        dupContactsView = (TextView) findViewById(R.id.clean_contacts_dialog_dup_contacts);

        titleView.setText(getString(R.string.clean_contacts_dialog_title,
                totalCount));
        dupNameView.setText("" + sameNameCount);
        dupPhoneView.setText("" + samePhoneCount);
        dupEmailView.setText("" + sameEmailCount);
        dupContactsView.setText("" + dupContactsCount);
        // The count TextViews are always filled; only the enclosing row layout is hidden when its
        // count is not positive.
        if (sameNameCount <= 0) {
            findViewById(R.id.clean_contacts_dialog_same_name_layout)
                    .setVisibility(View.GONE);
        }
        if (samePhoneCount <= 0) {
            findViewById(R.id.clean_contacts_dialog_same_phone_layout)
                    .setVisibility(View.GONE);
        }
        if (sameEmailCount <= 0) {
            findViewById(R.id.clean_contacts_dialog_same_email_layout)
                    .setVisibility(View.GONE);
        }
        if (dupContactsCount <= 0) {
            findViewById(R.id.clean_contacts_dialog_dup_contacts_layout)
                    .setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Close path: it also resets the engine's contacts-clean state, unlike the clean button,
        // and then finishes the dialog.
        case R.id.clean_contacts_dialog_close_btn:
            // dialog关闭后
            ContactsRestorer.scheduleUpload(
                    CleanContactsDialogActivity.this, 0);
            BackupEngineClient.getInstance().resetContactsClean();
            new ContactsOptimizeClickReport((byte) 1, (byte) 9)
                    .reportContactsOptimizeClick();
            finish();
            break;
        case R.id.clean_contacts_dialog_btn_clean:
            // Clean path: the contacts-clean state is left as it is for
            // CleanContactsCheckActivity, and the dialog finishes after starting it.
            ContactsRestorer.scheduleUpload(
                    CleanContactsDialogActivity.this, 3);
            startActivity(CleanContactsCheckActivity.createIntent(this));
            new ContactsOptimizeClickReport((byte) 1, (byte) 1)
                    .reportContactsOptimizeClick();
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // onKeyUp runs for every key release, but only the back key schedules the upload, resets
        // and reports.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ContactsRestorer.scheduleUpload(
                    CleanContactsDialogActivity.this, 7);
            BackupEngineClient.getInstance().resetContactsClean();
            new ContactsOptimizeClickReport((byte) 1, (byte) 8)
                    .reportContactsOptimizeClick();
        }
        // The dialog is not finished here; super.onKeyUp handles the back key as it normally does.
        return super.onKeyUp(keyCode, event);
    }

}
