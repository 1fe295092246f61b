package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.CleanContactsCheckActivity;
import com.drarivik.kbackup.activity.CleanContactsDialogActivity;
import com.drarivik.kbackup.activity.CleanContactsResultActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.config.BackupSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 15: from the start, the contacts scan finds the phone's duplicates, the main page prompts to
 * clean them, and the clean merges them in the contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CleanContactsJobTest {
    @Rule
    public final AppRun run = new AppRun();
    private PhoneContacts phone;

    @Before
    public void setUp() throws Exception {
        // The cloud's settings let every user see the prompt.
        run.server.accountPart.settings.put("display", new JSONObject().put("popup_clean_contact", "100"));
        phone = new PhoneContacts()
                .add("Ann Lee", "5550101", "ann@example.com")
                .add("Ann Lee", "5550101", "ann@example.com")
                .add("Bo Chan", "5550102", null)
                .add("Bob Chan", "5550102", null)
                .add("Cy Park", "5550103", null);
    }

    /** The next screen the app opens, which must be the one named, opened as Android would. */
    private Activity next(Class<? extends Activity> screen) throws Exception {
        Intent next = run.waitForNextScreen();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return run.launch(next);
    }

    private static List<String> texts(Activity screen, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The phone's contact data of one kind, of the raw contacts that stand. */
    private List<String> data(String mimetype) {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = phone.provider.db.rawQuery("select data1 from data join raw_contacts"
                + " on raw_contacts._id = raw_contact_id where mimetype = ? order by data1", new String[] {mimetype});
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void duplicatesFoundAreOfferedAndMerged() throws Exception {
        MainActivity main = run.startSignedIn();
        BackupSettings settings = BackupSettings.getInstance(run.app);
        assertTrue(run.waitUntil(() -> settings.getDupPhoneCount() > 0));
        // Back on the main page, the prompt opens.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        shadowOf(run.app).clearNextStartedActivities();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        // One copy of Ann Lee, and Bo and Bob Chan sharing a phone.
        Activity prompt = next(CleanContactsDialogActivity.class);
        assertEquals(Arrays.asList("3 contacts can be optimized", "2", "1"), texts(prompt,
                R.id.clean_contacts_dialog_title, R.id.clean_contacts_dialog_dup_phone,
                R.id.clean_contacts_dialog_dup_contacts));
        prompt.findViewById(R.id.clean_contacts_dialog_btn_clean).performClick();
        Activity check = next(CleanContactsCheckActivity.class);
        assertEquals(Arrays.asList("3", "2", "1"), texts(check, R.id.clean_contacts_counts,
                R.id.clean_contacts_dup_phone_count, R.id.clean_contacts_dup_invalid_count));
        check.findViewById(R.id.clean_contacts_check_btn).performClick();
        Activity result = next(CleanContactsResultActivity.class);
        assertEquals(Arrays.asList("3 contacts were optimized"),
                texts(result, R.id.clean_contacts_result_card_subtitle));
        // One Ann Lee, one Bo Chan with the shared phone, and Cy Park.
        assertEquals(Arrays.asList("Ann Lee", "Bo Chan", "Cy Park"), data(StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("5550101", "5550102", "5550103"), data(Phone.CONTENT_ITEM_TYPE));
    }
}
