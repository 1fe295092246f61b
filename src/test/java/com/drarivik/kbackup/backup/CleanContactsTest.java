package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.database.DuplicateContactsTable;
import com.drarivik.kbackup.database.DuplicateContactsTable2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Clean contacts: the duplicates found before a merge and the merged results, sorted by the kind of
 * duplicate for the clean-contacts screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanContactsTest {
    private DuplicateContactsTable duplicates;
    private DuplicateContactsTable2 results;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        duplicates = new DuplicateContactsTable(app);
        results = new DuplicateContactsTable2(app);
        // The app keeps one database open for the whole process, so each test starts from empty tables.
        duplicates.deleteAll();
        results.deleteAll();
        ContactsClassifier.getInstance().reset();
    }

    private static TypedItem duplicate(String key, String name, int type, String mergedKey) {
        TypedItem item = new TypedItem();
        item.setKey(key);
        item.setDisplayName(name);
        item.setType(type);
        item.setKey2(mergedKey);
        TripleRecord phone = new TripleRecord();
        phone.setName("5550100");
        item.addPhone(phone);
        return item;
    }

    private static ContactRecord merged(String key, String name) {
        ContactRecord record = new ContactRecord();
        record.setKey(key);
        record.setDisplayName(name);
        return record;
    }

    private static List<String> names(List<ContactsItem> items) {
        List<String> names = new ArrayList<String>();
        for (ContactsItem item : items) {
            names.add(item == null ? null : item.getDisplayName());
        }
        return names;
    }

    @Test
    public void duplicatesAreSortedByKindWithTheirMergedContacts() {
        List<TypedItem> found = Arrays.asList(
                duplicate("d1", "Ann Lee", 1, "m1"), duplicate("d2", "Ann Lee", 1, "m1"),
                duplicate("d3", "Bo", 2, "m2"), duplicate("d4", "Bo Chan", 3, "m2"),
                duplicate("d5", "Cy", 4, "m3"), duplicate("d6", "", 6, null));
        duplicates.mergeItems(found, Arrays.asList("d1", "d2", "d3", "d4", "d5", "d6"));
        results.mergeItems(Arrays.asList(merged("m1", "Ann Lee"), merged("m2", "Bo Chan")),
                Arrays.asList("m1", "m2"));

        ContactsClassifier classifier = ContactsClassifier.getInstance();
        assertEquals(6, classifier.getTotalCount());
        assertEquals(4, classifier.countNonEmptyCategories());
        // Same name: two duplicates, one merged contact.
        assertEquals(Arrays.asList("Ann Lee", "Ann Lee"), names(classifier.getType1Items()));
        assertEquals(Arrays.asList("Ann Lee"), names(classifier.getType1Matches()));
        assertEquals(Arrays.asList("5550100"), classifier.getType1Items().get(0).getPhoneNumbers());
        // Kinds 2 and 3 share one list, as do 4 and 5.
        assertEquals(2, classifier.getType23Count());
        assertEquals(Arrays.asList("Bo Chan"), names(classifier.getType23Matches()));
        assertEquals(1, classifier.getType45Count());
        assertEquals(1, classifier.getType6Count());
    }

    @Test
    public void findingsAreReadOnceUntilResetAndUnknownKindsAreLeftOut() {
        ContactsClassifier classifier = ContactsClassifier.getInstance();
        // Nothing found: every kind is empty.
        assertEquals(0, classifier.getTotalCount());
        assertEquals(0, classifier.countNonEmptyCategories());

        duplicates.mergeItems(Arrays.asList(duplicate("d1", "Ann", 9, "m1"), duplicate("d2", "Cy", 5, "gone")),
                Arrays.asList("d1", "d2"));
        assertEquals(0, classifier.getTotalCount());
        classifier.reset();
        // A kind outside 1-6 is left out; a duplicate whose merged contact is missing shows none.
        assertEquals(1, classifier.getTotalCount());
        assertEquals(1, classifier.getType45Count());
        assertEquals(1, classifier.getType45MatchCount());
        assertNull(classifier.getType45Matches().get(0));
    }

    @Test
    public void anUpgradeMakesTheBeforeMergeTableAsAFreshInstallDoes() {
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        duplicates.onCreate(fresh);
        // An app updated from version 15, whose database has no clean-contacts tables yet: the
        // tables upgrade in the schema's order.
        SQLiteDatabase upgraded = SQLiteDatabase.create(null);
        results.onUpgrade(upgraded, 15);
        duplicates.onUpgrade(upgraded, 15);
        // The version 15 step alone, where the table is still missing.
        SQLiteDatabase stepAlone = SQLiteDatabase.create(null);
        duplicates.onUpgrade(stepAlone, 15);

        Map<String, String> expected = beforeMergeColumns(fresh);
        assertEquals(expected, beforeMergeColumns(upgraded));
        assertEquals(expected, beforeMergeColumns(stepAlone));
        fresh.close();
        upgraded.close();
        stepAlone.close();
    }

    /** Each column of the before-merge table with its type, and "key" if it is the primary key. */
    private static Map<String, String> beforeMergeColumns(SQLiteDatabase db) {
        Map<String, String> columns = new TreeMap<String, String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(duplicate_contacts_before_merge)", null);
        try {
            while (cursor.moveToNext()) {
                columns.put(cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("type"))
                                + (cursor.getInt(cursor.getColumnIndex("pk")) > 0 ? " key" : ""));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
