/*
 * Checks the bookmark manager against a browser provider registered in the test. Backup scans rows
 * of the provider's bookmarks table, and the entries it hands to the listener's onRetryItems are
 * then checked. Restore stores cloud entries, loads them as pending and writes them back as rows.
 * Each test starts from an emptied bookmark table, and a test sees no browser until it calls
 * browser().
 */
package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.kbackup.aidl.BrowserItem;
import com.drarivik.kbackup.define.BackupPaths;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.Property;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The bookmark backup reading the browser's bookmarks, and the restore writing cloud bookmarks back. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkBackupTest {
    /**
     * The favicon bytes stored on one row; the icon file written by the scan must hold exactly
     * these bytes.
     */
    private static final byte[] ICON = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * Records each listener callback and its arguments, so toBackUp can read what
     * loadPendingBackup handed over.
     */
    private final ListenerCalls calls = new ListenerCalls();
    private Application app;
    private BookmarkManager bookmarks;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bookmarks = new BookmarkManager(app, new CloudTransferEngine(app), calls.listener);
        // The app keeps one database open for the whole process, so each test starts from an empty table.
        bookmarks.bmtable.deleteAll();
    }

    /**
     * Registering this provider is what gives the manager a browser: before the call, hasBookmarks
     * is false and a scan finds nothing.
     */
    private TableProvider browser() {
        return TableProvider.register("browser", null, "create table bookmarks (_id integer primary key,"
                + " title text, url text, visits integer, date integer, created integer, bookmark integer,"
                + " favicon blob)");
    }

    /**
     * Visits, date and created are the same on every row, so the asserts can compare them against
     * fixed numbers; bookmark 0 marks a row the scan must skip.
     */
    private static void addBookmark(TableProvider browser, String title, String url, int bookmark, byte[] icon) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("visits", 3);
        values.put("date", 1700000000000L);
        values.put("created", 1690000000000L);
        values.put("bookmark", bookmark);
        values.put("favicon", icon);
        browser.db.insert("bookmarks", null, values);
    }

    /**
     * Reads the list from the third argument of the latest onRetryItems call and keys it by title,
     * so two entries with the same title keep only the later one.
     */
    private Map<String, BackupItem> toBackUp() {
        bookmarks.loadPendingBackup(null);
        Map<String, BackupItem> byTitle = new HashMap<String, BackupItem>();
        for (Object item : (List<?>) calls.arg("onRetryItems", 2)) {
            byTitle.put(((BackupItem) item).getTitle(), (BackupItem) item);
        }
        return byTitle;
    }

    /** A cloud bookmark as the cloud query hands it over (no icon to fetch). */
    private static Property<BackupItem> cloudBookmark(String title, String url) {
        // The fields are set the way the restore reads them back: hash becomes the visit count
        // (4), mimeType the date, label the creation time, and owner the bookmark flag.
        BackupItem item = new BackupItem();
        item.setTitle(title);
        item.setPath(url);
        item.setHash("4");
        item.setMimeType("1700000000000");
        item.setOwner("1");
        item.setLabel("1690000000000");
        // The key matches the one the scan builds for a local bookmark: the MD5 of title and URL
        // joined without a separator.
        item.setKey(Md5Utils.md5Hex(title + url));
        Property<BackupItem> property = new Property<BackupItem>();
        property.setValue(item);
        return property;
    }

    @Test
    public void bookmarkBackupReadsTheBrowserBookmarksWithTheirIcons() throws Exception {
        TableProvider browser = browser();
        addBookmark(browser, "News", "https://news.example/", 1, ICON);
        addBookmark(browser, "Mail", "https://mail.example/", 1, null);
        addBookmark(browser, "Visited once", "https://history.example/", 0, null);

        // Three rows but only the two with bookmark 1 are counted; none is pending deletion on a
        // first scan.
        assertEquals(2, bookmarks.scanBookmarks(1024, true));
        assertEquals(2, bookmarks.countPendingBackup());
        assertEquals(0, bookmarks.countPendingDelete());

        Map<String, BackupItem> items = toBackUp();
        assertEquals(2, items.size());
        BackupItem news = items.get("News");
        assertEquals("https://news.example/", news.getPath());
        assertEquals("3", news.getHash());
        assertEquals("1", news.getOwner());
        assertEquals("1690000000000", news.getLabel());
        assertEquals(Md5Utils.md5Hex("Newshttps://news.example/"), news.getKey());
        // The icon goes up as a file named by its MD5.
        assertEquals(1, news.getKind());
        // Extra holds the icon file's name inside the bookmark directory, and extraTwo holds its
        // full path.
        File icon = new File(BackupPaths.bookMarkDir, news.getExtra());
        assertEquals(icon.getPath(), news.getExtraTwo());
        assertArrayEquals(ICON, Files.readAllBytes(icon.toPath()));
        assertEquals(Md5Utils.fileMd5(icon), news.getExtra());
        // Kind is 1 for a bookmark that has an icon to upload and 0 for one without.
        assertEquals(0, items.get("Mail").getKind());
    }

    @Test
    public void bookmarkRestoreWritesTheCloudBookmarksIntoTheBrowser() {
        TableProvider browser = browser();
        // Two cloud bookmarks with no local rows become two pending restores.
        bookmarks.saveCloudBookmarks(new ArrayList<Property<BackupItem>>(Arrays.asList(
                cloudBookmark("Docs", "https://docs.example/"), cloudBookmark("Maps", "https://maps.example/"))));
        assertEquals(2, bookmarks.countPendingRestore());

        bookmarks.loadPendingRestore(null);
        // After the restore, the visits column holds 4, taken from the hash field set in
        // cloudBookmark.
        assertEquals(0, bookmarks.restore());

        Cursor rows = browser.db.rawQuery("select title, url, visits, date, created, bookmark from bookmarks"
                + " order by title", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("Docs", rows.getString(0));
        assertEquals("https://docs.example/", rows.getString(1));
        assertEquals(4, rows.getInt(2));
        assertEquals(1700000000000L, rows.getLong(3));
        assertEquals(1690000000000L, rows.getLong(4));
        assertEquals(1, rows.getInt(5));
        rows.close();
        // Restored bookmarks are now on both sides: nothing is left to restore.
        assertEquals(0, bookmarks.countPendingRestore());
        assertEquals(2, bookmarks.bmtable.countByLocation(3));
    }

    @Test
    public void bookmarkScanSharesOneIconFileAndFollowsBookmarksGoneFromEitherSide() {
        TableProvider browser = browser();
        addBookmark(browser, "News", "https://news.example/", 1, ICON);
        addBookmark(browser, "Sport", "https://sport.example/", 1, ICON);
        bookmarks.scanBookmarks(1024, true);
        Map<String, BackupItem> items = toBackUp();
        assertEquals(items.get("News").getExtra(), items.get("Sport").getExtra());
        // Both rows carry the same bytes, so their MD5 names match and a single file exists; this
        // count stays 1 even if earlier tests wrote the same icon, since it lands under the same
        // name.
        assertEquals(1, new File(BackupPaths.bookMarkDir).list().length);

        // A bookmark deleted in the browser leaves the backup set.
        browser.db.delete("bookmarks", "title = 'Sport'", null);
        // With Sport gone from the browser, the rescan counts only News.
        assertEquals(1, bookmarks.scanBookmarks(1024, true));
        assertEquals(Arrays.asList(Md5Utils.md5Hex("Newshttps://news.example/")), bookmarks.getPendingBackupIds());

        // A bookmark deleted in the cloud leaves the restore list.
        bookmarks.saveCloudBookmarks(new ArrayList<Property<BackupItem>>(Arrays.asList(
                cloudBookmark("Docs", "https://docs.example/"), cloudBookmark("Maps", "https://maps.example/"))));
        Property<BackupItem> deleted = cloudBookmark("Maps", "https://maps.example/");
        // A priority of 1 marks the cloud entry as deleted.
        deleted.setPriority(1);
        // The second save carries only Maps, yet Docs stays pending, so a save adds to the stored
        // entries rather than replacing them.
        bookmarks.saveCloudBookmarks(new ArrayList<Property<BackupItem>>(Arrays.asList(deleted)));
        assertEquals(Arrays.asList(Md5Utils.md5Hex("Docshttps://docs.example/")), bookmarks.getPendingRestoreIds());
    }

    @Test
    public void bookmarkListShowsTheStoredFieldsAndWithoutABrowserNothingIsRead() {
        // No provider is registered yet in this test, so the scan returns 0.
        assertFalse(bookmarks.hasBookmarks());
        assertEquals(0, bookmarks.scanBookmarks(1024, true));

        Property<BackupItem> docs = cloudBookmark("Docs", "https://docs.example/");
        bookmarks.saveCloudBookmarks(new ArrayList<Property<BackupItem>>(Arrays.asList(docs)));
        // The list is filled from the stored cloud entry and keyed by the same title-and-URL MD5.
        Map<String, BrowserItem> shown = bookmarks.loadBrowserItems(2, false);
        assertEquals(1, shown.size());
        BrowserItem item = shown.get(Md5Utils.md5Hex("Docshttps://docs.example/"));
        assertEquals("Docs", item.getUrl());
        assertEquals("https://docs.example/", item.getPageTitle());
        // The created time comes from the label field and the folder id from owner.
        assertEquals(1690000000000L, item.getCreatedTime());
        assertEquals(1, item.getFolderId());

        browser();
        assertTrue(bookmarks.hasBookmarks());
    }
}
