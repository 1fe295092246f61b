/*
 * Checks dictionary backup and restore against a fake `user_dictionary` provider with a `words`
 * table, which a test creates only by calling `userDictionary`. Backup runs `scan` and
 * `syncLocal`, then reads the upload list from the listener's last `onRetryItems` call, indexed by
 * word. Restore feeds cloud words through the static `applyCloudResults`, then runs
 * `purgeRestored`, `prepareRestore` and `restore`, and reads the `words` table back. A word's key
 * is the MD5 hex of the word followed by its app id, "0" in every test here, so cloud and phone
 * copies of a word share one key.
 */
package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.kbackup.aidl.DictionaryItem;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.Property;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The user-dictionary backup reading the phone's words, and the restore writing cloud words back. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryBackupTest {
    /**
     * Records the manager's listener calls; only the last call of each method is kept.
     */
    private final ListenerCalls calls = new ListenerCalls();
    private Application app;
    private DictionarySyncManager dictionary;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The store is process-wide, so clearing it keeps words from an earlier test out of the
        // counts.
        dictionary = new DictionarySyncManager(app, new CloudTransferEngine(app), calls.listener);
        // The app keeps one database open for the whole process, so each test starts from an empty table.
        dictionary.store.deleteAll();
    }

    private TableProvider userDictionary() {
        // Until this runs there is no user dictionary; the last test relies on that order.
        return TableProvider.register("user_dictionary", null, "create table words (_id integer primary key,"
                + " word text, frequency integer, locale text, appid integer, shortcut text)");
    }

    /**
     * Keys the list by word, which works because the scan merges repeated words into one record.
     */
    private Map<String, FiveFieldRecord> toBackUp() {
        dictionary.prepareBackup(null);
        Map<String, FiveFieldRecord> byWord = new HashMap<String, FiveFieldRecord>();
        for (Object item : (List<?>) calls.arg("onRetryItems", 2)) {
            byWord.put(((FiveFieldRecord) item).getName(), (FiveFieldRecord) item);
        }
        return byWord;
    }

    /** A cloud word as the cloud query hands it over. */
    private static Property<FiveFieldRecord> cloudWord(String word, String locale, String shortcut) {
        // Same field mapping as a backed-up word: name is the word, path is the app id, hash is
        // the frequency, owner is the locale and extra is the shortcut.
        FiveFieldRecord record = new FiveFieldRecord();
        record.setName5(word);
        record.setPath("0");
        record.setHash("250");
        record.setOwner(locale);
        record.setExtra(shortcut);
        record.setKey(Md5Utils.md5Hex(word + "0"));
        Property<FiveFieldRecord> property = new Property<FiveFieldRecord>();
        property.setValue(record);
        return property;
    }

    @Test
    public void dictionaryBackupReadsTheWordsOfTheUserDictionary() {
        TableProvider words = userDictionary();
        words.add("words", "word", "Kubernetes", "frequency", 250, "locale", "en_US", "appid", 0,
                "shortcut", "k8s");
        words.add("words", "word", "Zürich", "frequency", 128, "locale", "de_CH", "appid", 0);

        // Both words are read, so there are two records to sync and none stale.
        assertEquals(2, dictionary.scan(0x100, false, true));
        assertEquals(2, dictionary.syncLocal());
        assertEquals(0, dictionary.countStale());

        Map<String, FiveFieldRecord> records = toBackUp();
        assertEquals(2, records.size());
        FiveFieldRecord k8s = records.get("Kubernetes");
        // The integer frequency 250 goes up as the text "250".
        assertEquals("250", k8s.getHash());
        assertEquals("en_US", k8s.getOwner());
        assertEquals("0", k8s.getPath());
        assertEquals("k8s", k8s.getExtra());
        assertEquals(Md5Utils.md5Hex("Kubernetes0"), k8s.getKey());
        // A word without a shortcut goes up with an empty one.
        assertEquals("", records.get("Zürich").getExtra());
    }

    @Test
    public void dictionaryRestoreWritesTheCloudWordsIntoTheUserDictionary() {
        TableProvider words = userDictionary();
        DictionarySyncManager.applyCloudResults(dictionary, new ArrayList<Property<FiveFieldRecord>>(Arrays.asList(
                cloudWord("Kubernetes", "en_US", "k8s"), cloudWord("Zürich", "de_CH", ""))));
        // With a dictionary present this returns 2. In the last test, without one, it returns 0
        // and all three words stay pending.
        assertEquals(2, dictionary.purgeRestored());

        dictionary.prepareRestore(null);
        // 0 when every word is written; the frequency comes back from the hash text as the integer
        // 250.
        assertEquals(0, dictionary.restore());

        Cursor rows = words.db.rawQuery("select word, frequency, locale, appid, shortcut from words order by word",
                null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("Kubernetes", rows.getString(0));
        assertEquals(250, rows.getInt(1));
        assertEquals("en_US", rows.getString(2));
        assertEquals(0, rows.getInt(3));
        assertEquals("k8s", rows.getString(4));
        rows.close();
        // Restored words are now on both sides: nothing is left to restore.
        assertEquals(0, dictionary.getPendingRestoreCount());
        assertEquals(2, dictionary.store.countByLocation(3));
    }

    @Test
    public void dictionaryScanMergesRepeatedWordsAndFollowsWordsGoneFromEitherSide() {
        TableProvider words = userDictionary();
        // The same word of the same app is one record, whatever its locale.
        words.add("words", "word", "colour", "frequency", 10, "locale", "en_GB", "appid", 0);
        // Same word and app id as the line above, in a different locale, so "colour" and "favour"
        // give two records.
        words.add("words", "word", "colour", "frequency", 20, "locale", "en_CA", "appid", 0);
        words.add("words", "word", "favour", "frequency", 10, "locale", "en_GB", "appid", 0);
        dictionary.scan(0x100, false, true);
        assertEquals(2, dictionary.getPendingBackupCount());

        // A word deleted on the phone leaves the backup set.
        words.db.delete("words", "word = 'favour'", null);
        dictionary.scan(0x100, false, true);
        // A rescan drops the deleted "favour", leaving only colour's key.
        assertEquals(Arrays.asList(Md5Utils.md5Hex("colour0")), dictionary.getPendingBackupKeys());

        // A word deleted in the cloud leaves the restore list.
        DictionarySyncManager.applyCloudResults(dictionary, new ArrayList<Property<FiveFieldRecord>>(Arrays.asList(
                cloudWord("grey", "en_GB", ""), cloudWord("kerb", "en_GB", ""))));
        // A second result for "kerb" with priority 1 takes it off the restore list; "grey" stays.
        Property<FiveFieldRecord> deleted = cloudWord("kerb", "en_GB", "");
        deleted.setPriority(1);
        DictionarySyncManager.applyCloudResults(dictionary, new ArrayList<Property<FiveFieldRecord>>(Arrays.asList(deleted)));
        assertEquals(Arrays.asList(Md5Utils.md5Hex("grey0")), dictionary.getPendingRestoreKeys());
    }

    @Test
    public void dictionaryListNamesEachLocaleAndWithoutAUserDictionaryNothingIsRestored() {
        List<Property<FiveFieldRecord>> cloud = new ArrayList<Property<FiveFieldRecord>>(Arrays.asList(
                cloudWord("Kubernetes", "en_US", "k8s"), cloudWord("Sauerkraut", "de", null),
                cloudWord("anything", "null", "")));
        DictionarySyncManager.applyCloudResults(dictionary, cloud);

        // Items are keyed by the record key, so each word is looked up by its MD5.
        Map<String, DictionaryItem> shown = dictionary.loadItems(2, false);
        assertEquals(3, shown.size());
        DictionaryItem k8s = shown.get(Md5Utils.md5Hex("Kubernetes0"));
        assertEquals("en_US", k8s.getLocale());
        // The expected name is built from the locale itself, shown in its own language, so it does
        // not depend on the machine's default locale.
        assertEquals(new Locale("en", "US").getDisplayName(new Locale("en", "US")), k8s.getDisplayLocale());
        DictionaryItem kraut = shown.get(Md5Utils.md5Hex("Sauerkraut0"));
        // "de" is shown in its own language, and a null shortcut comes out as empty text.
        assertEquals("Deutsch", kraut.getDisplayLocale());
        assertEquals("", kraut.getShortcut());
        // The text "null" is no locale.
        assertEquals("", shown.get(Md5Utils.md5Hex("anything0")).getDisplayLocale());

        // No user dictionary on the phone: nothing to restore, and a restore writes nothing.
        assertFalse(dictionary.isDictionaryAvailable());
        assertEquals(0, dictionary.purgeRestored());
        dictionary.prepareRestore(null);
        assertEquals(0, dictionary.restore());
        // No `onItemStatus` report was made, so the restore touched no word.
        assertNull(calls.last.get("onItemStatus"));
        assertEquals(3, dictionary.getPendingRestoreCount());

        userDictionary();
        assertTrue(dictionary.isDictionaryAvailable());
    }
}
