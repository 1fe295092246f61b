/*
 * Shows the outcome of a contacts clean. Counts read from BackupEngineClient fill an info card,
 * and a sync card follows it; both cards are inflated and added to a container at runtime. A show
 * report with the four category counts is sent once in onCreate. Tapping a category row opens
 * CleanContactsDetailActivity for that category and keeps this screen open. The title, the left
 * button and the back key return to MainActivity, reset the engine's contacts-clean state and
 * finish. The cloud button also returns to MainActivity and finishes, but without the reset.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.ContactsOptimizeClickReport;
import com.drarivik.kbackup.BmKInfoc.ContactsOptimizeShowReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.InputMethodUtils;

public class CleanContactsResultActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView subtitleView;
    private TextView nameCountView;
    private TextView phoneCountView;
    private TextView emailCountView;
    private TextView invalidCountView;

    /**
     * Receives the info card first and then the sync card, so they appear in that order.
     */
    LinearLayout cardContainer;

    private int totalCount = 0;
    private int sameNameCount = 0;
    private int samePhoneCount = 0;
    private int sameEmailCount = 0;
    private int invalidCount = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, CleanContactsResultActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_contacts_result);

        // The total comes from getVerifyState, the same-name count from getBindState and the
        // same-phone count from getSmsState. The report, the subtitle and the row counts all read
        // these fields, so changing a getter here changes all three.
        BackupEngineClient engine = BackupEngineClient.getInstance();
        totalCount = engine.getVerifyState();
        sameNameCount = engine.getBindState();
        samePhoneCount = engine.getSmsState();
        sameEmailCount = engine.getDupEmailCount();
        invalidCount = engine.getInvalidCount();

        // Page byte 12 matches the first argument of every click report sent from this class.
        ContactsOptimizeShowReport report = new ContactsOptimizeShowReport(
                (byte) 0, (byte) 12);
        report.setDuplicateName(sameNameCount);
        report.setDuplicateNumber(samePhoneCount);
        report.setDuplicateEmail(sameEmailCount);
        report.setInvalidContacts(invalidCount);
        report.reportContactsOptimizeShow();

        TextView titleView = (TextView) findViewById(R.id.custom_title_label);
        titleView.setText(getString(R.string.clean_contacts_optimizer));
        titleView.setOnClickListener(this);
        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);

        cardContainer = (LinearLayout) findViewById(R.id.clean_contacts_result_card_root);

        // Inflated with no parent, so the card root's layout_ attributes are ignored and addView
        // applies the container's default layout parameters.
        View inforCard = LayoutInflater.from(this).inflate(
                R.layout.clean_contacts_result_info_card, null);
        // Listeners are attached to all four rows first; a row hidden below is GONE and so cannot
        // be tapped.
        inforCard.findViewById(R.id.clean_contacts_result_same_name_layout).setOnClickListener(this);
        inforCard.findViewById(R.id.clean_contacts_result_same_phone_layout).setOnClickListener(this);
        inforCard.findViewById(R.id.clean_contacts_result_same_email_layout).setOnClickListener(this);
        inforCard.findViewById(R.id.clean_contacts_result_invalid_layout).setOnClickListener(this);
        subtitleView = (TextView) inforCard
                .findViewById(R.id.clean_contacts_result_card_subtitle);
        nameCountView = (TextView) inforCard
                .findViewById(R.id.clean_contacts_dup_name_count);
        phoneCountView = (TextView) inforCard
                .findViewById(R.id.clean_contacts_dup_phone_count);
        emailCountView = (TextView) inforCard
                .findViewById(R.id.clean_contacts_dup_email_count);
        invalidCountView = (TextView) inforCard
                .findViewById(R.id.clean_contacts_dup_invalid_count);

        // The subtitle formats totalCount into the result string resource.
        subtitleView.setText(getString(
                R.string.clean_contacts_optimizing_result_info, totalCount));
        nameCountView.setText("" + sameNameCount);
        phoneCountView.setText("" + samePhoneCount);
        emailCountView.setText("" + sameEmailCount);
        invalidCountView.setText("" + invalidCount);
        // Hiding a row also hides its matching line_ divider, so no separator is left next to a
        // missing row.
        if (sameNameCount <= 0) {
            inforCard.findViewById(
                    R.id.clean_contacts_result_same_name_layout).setVisibility(
                    View.GONE);
            inforCard.findViewById(R.id.line_name).setVisibility(
                    View.GONE);
        }
        if (samePhoneCount <= 0) {
            inforCard.findViewById(R.id.clean_contacts_result_same_phone_layout)
                    .setVisibility(View.GONE);
            inforCard.findViewById(R.id.line_phone).setVisibility(
                    View.GONE);
        }
        if (sameEmailCount <= 0) {
            inforCard.findViewById(R.id.clean_contacts_result_same_email_layout)
                    .setVisibility(View.GONE);
            inforCard.findViewById(R.id.line_email).setVisibility(
                    View.GONE);
        }
        if (invalidCount <= 0) {
            inforCard.findViewById(R.id.clean_contacts_result_invalid_layout)
                    .setVisibility(View.GONE);
            inforCard.findViewById(R.id.line_invalid).setVisibility(
                    View.GONE);
        }
        if (inforCard != null) {
            cardContainer.addView(inforCard);
        }

        // The sync card is added after the info card and holds only the to-cloud button.
        View syncCard = LayoutInflater.from(this).inflate(
                R.layout.clean_contacts_result_sync_card, null);
        syncCard.findViewById(R.id.clean_contacts_result_to_cloud).setOnClickListener(this);
        if (syncCard != null) {
            cardContainer.addView(syncCard);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.custom_title_label:
        case R.id.custom_title_btn_left:
            InputMethodUtils.hideSoftInput(this);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
            // task, rather than stacking a new one on top.
            intent = new Intent(CleanContactsResultActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            BackupEngineClient.getInstance().resetContactsClean();
            new ContactsOptimizeClickReport((byte) 12, (byte) 8)
                    .reportContactsOptimizeClick();
            finish();
            break;
        // Each row passes its category byte, 1 to 4 for name, phone, email and invalid, plus a
        // "from" byte of 1. The click code is 3 to 6 in the same order, and this activity is not
        // finished, so backing out of the detail returns here.
        case R.id.clean_contacts_result_same_name_layout:
            startActivity(CleanContactsDetailActivity
                    .createIntent(
                            this,
                            (byte) 1,
                            (byte) 1));
            new ContactsOptimizeClickReport((byte) 12, (byte) 3)
                    .reportContactsOptimizeClick();
            break;
        case R.id.clean_contacts_result_same_phone_layout:
            startActivity(CleanContactsDetailActivity
                    .createIntent(
                            this,
                            (byte) 2,
                            (byte) 1));
            new ContactsOptimizeClickReport((byte) 12, (byte) 4)
                    .reportContactsOptimizeClick();
            break;
        case R.id.clean_contacts_result_same_email_layout:
            startActivity(CleanContactsDetailActivity
                    .createIntent(
                            this,
                            (byte) 3,
                            (byte) 1));
            new ContactsOptimizeClickReport((byte) 12, (byte) 5)
                    .reportContactsOptimizeClick();
            break;
        case R.id.clean_contacts_result_invalid_layout:
            startActivity(CleanContactsDetailActivity
                    .createIntent(
                            this,
                            (byte) 4,
                            (byte) 1));
            new ContactsOptimizeClickReport((byte) 12, (byte) 6)
                    .reportContactsOptimizeClick();
            break;
        // Unlike the title, left button and back key, this path does not call resetContactsClean.
        case R.id.clean_contacts_result_to_cloud:
            intent = new Intent(CleanContactsResultActivity.this,
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            new ContactsOptimizeClickReport((byte) 12, (byte) 7)
                    .reportContactsOptimizeClick();
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so super.onKeyUp does not also act on it after
        // this screen has finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodUtils.hideSoftInput(this);
            Intent intent = new Intent(CleanContactsResultActivity.this,
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            BackupEngineClient.getInstance().resetContactsClean();
            new ContactsOptimizeClickReport((byte) 12, (byte) 8)
                    .reportContactsOptimizeClick();
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
