/*
 * Shows one contact's name, phone numbers and email addresses, and which field becomes the large
 * title depends on a detail type byte passed in through createIntent. onCreate reads that type,
 * the ContactsItem parcelable and a "from" byte, and turns the type and "from" into the code for a
 * show report. It then points three fields at the title and two sub-content views so that the
 * field matching the type fills the title. Phone and email lists are joined one per line by
 * joinLines. Tapping the title label or the left title button hides the soft keyboard, reports a
 * click and finishes.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.ContactsOptimizeClickReport;
import com.drarivik.kbackup.BmKInfoc.ContactsOptimizeShowReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.utils.InputMethodUtils;

import java.util.List;

public class CleanContactsItemDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Read from the intent with a default of 1; 2 and 3 get their own arrangement, and any other
     * value, including 0 when there is no intent, uses the default arrangement.
     */
    private byte detailType;

    private ContactsItem item;

    /**
     * firstTextView always receives the display name, secondTextView the phone list and
     * thirdTextView the email list; which on-screen view each one refers to is chosen in onCreate.
     */
    public TextView firstTextView;
    public TextView secondTextView;
    public TextView thirdTextView;

    /**
     * The extra keys here must match the ones onCreate reads; the item is read back with
     * getParcelableExtra.
     */
    public static Intent createIntent(Context context, byte type, byte from,
            ContactsItem item) {
        Intent intent = new Intent(context, CleanContactsItemDetailActivity.class);
        intent.putExtra("extra_contacts_detail_type", type);
        intent.putExtra(
                "extra_contacts_detail_from", from);
        intent.putExtra("extra_contacts_item", item);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_contacts_item_detail);

        Intent intent = getIntent();
        if (intent != null) {
            detailType = intent
                    .getByteExtra(
                            "extra_contacts_detail_type",
                            (byte) 1);

            // If no item was passed, item stays null and the three views keep their layout text.
            Parcelable p = intent.getParcelableExtra("extra_contacts_item");
            if (p != null) {
                item = (ContactsItem) p;
            }

            byte from = intent
                    .getByteExtra(
                            "extra_contacts_detail_from",
                            (byte) 1);
            // This local shadows the field; the switches test this.detailType, the value read from
            // the intent. With "from" 1, types 1, 2 and 3 map to 7, 8 and 9, and any other "from"
            // maps them to 3, 4 and 5. Any other type leaves 0, so for example type 2 with "from"
            // 1 reports 8.
            int detailType = 0;
            if (from == 1) {
                switch (this.detailType) {
                case 1:
                    detailType = 7;
                    break;
                case 2:
                    detailType = 8;
                    break;
                case 3:
                    detailType = 9;
                    break;
                default:
                    break;
                }
            } else {
                switch (this.detailType) {
                case 1:
                    detailType = 3;
                    break;
                case 2:
                    detailType = 4;
                    break;
                case 3:
                    detailType = 5;
                    break;
                default:
                    break;
                }
            }
            // Sent whenever an intent exists, even when the type is unmapped and the code is 0.
            new ContactsOptimizeShowReport(
                    (byte) detailType,
                    (byte) 11)
                    .reportContactsOptimizeShow();
        }

        TextView titleView = (TextView) findViewById(R.id.custom_title_label);
        titleView.setText(getString(R.string.clean_contacts_optimizer));
        titleView.setOnClickListener(this);
        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);

        TextView subTitleOne = (TextView) findViewById(R.id.clean_contacts_item_detail_sub_title_one);
        TextView subTitleTwo = (TextView) findViewById(R.id.clean_contacts_item_detail_sub_title_two);

        // Outside the intent block, detailType is the field again. Type 2 puts the phone list in
        // the title, type 3 puts the emails there, and the default puts the name there, and the
        // two sub-titles are labelled to match whatever fields are left.
        if (detailType == 2) {
            secondTextView = (TextView) findViewById(R.id.clean_contacts_item_detail_title);
            firstTextView = (TextView) findViewById(R.id.clean_contacts_item_detail_sub_content_one);
            thirdTextView = (TextView) findViewById(R.id.clean_contacts_item_detail_sub_content_two);

            subTitleOne.setText(getString(R.string.clean_contacts_name_text_field));
            subTitleTwo.setText(getString(R.string.clean_contacts_email_text_field));
        } else if (detailType == 3) {
            thirdTextView = (TextView) findViewById(R.id.clean_contacts_item_detail_title);
            firstTextView = (TextView) findViewById(R.id.clean_contacts_item_detail_sub_content_one);
            secondTextView = (TextView) findViewById(R.id.clean_contacts_item_detail_sub_content_two);

            subTitleOne.setText(getString(R.string.clean_contacts_name_text_field));
            subTitleTwo.setText(getString(R.string.clean_contacts_phone_text_field));
        } else {
            firstTextView = (TextView) findViewById(R.id.clean_contacts_item_detail_title);
            thirdTextView = (TextView) findViewById(R.id.clean_contacts_item_detail_sub_content_one);
            secondTextView = (TextView) findViewById(R.id.clean_contacts_item_detail_sub_content_two);

            subTitleOne.setText(getString(R.string.clean_contacts_email_text_field));
            subTitleTwo.setText(getString(R.string.clean_contacts_phone_text_field));
        }

        // Each field is set only when its value is non-null, so a missing name or list leaves that
        // view's text as laid out.
        if (item != null) {
            if (item.getDisplayName() != null) {
                firstTextView.setText(item.getDisplayName());
            }
            if (item.getPhoneNumbers() != null) {
                secondTextView.setText(joinLines(item.getPhoneNumbers()));
            }
            if (item.getEmailAddresses() != null) {
                thirdTextView.setText(joinLines(item.getEmailAddresses()));
            }
        }
    }

    /**
     * Joins with "\n" and adds no trailing newline, so ["a","b","c"] gives "a\nb\nc", a single
     * entry is returned as is, and null or empty gives "".
     */
    private static String joinLines(List<String> list) {
        String str = "";
        if (list == null || list.size() == 0) {
            str = "";
        } else if (list.size() == 1) {
            str = list.get(0);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size() - 1; i++) {
                sb.append(list.get(i)).append("\n");
            }
            sb.append(list.get(list.size() - 1));
            str = sb.toString();
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The title label and the left button share the same close behaviour.
        case R.id.custom_title_label:
        case R.id.custom_title_btn_left:
            InputMethodUtils.hideSoftInput(this);
            new ContactsOptimizeClickReport((byte) 11, (byte) 10)
                    .reportContactsOptimizeClick();
            finish();
            break;
        default:
            break;
        }
    }

}
