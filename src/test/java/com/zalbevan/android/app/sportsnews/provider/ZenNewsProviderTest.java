/*
 * Drives the RSS item provider through the application's ContentResolver under Robolectric,
 * checking insert, query, update, delete, getType, change notices and the database's creation and
 * upgrade. Small helpers build rows, item URIs and limit URIs, and read back the TITLE column in
 * cursor order, so most tests compare a list of titles. The tests expect each one to start from an
 * empty database, so _IDs begin at 1 and follow insert order. insertThree supplies rows where both
 * publication date and title decide the order.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.BuildConfig;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The provider's jobs, reached as an app reaches them: through the application's ContentResolver,
 * with the provider registered by src/main/AndroidManifest.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {
    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
    }

    /**
     * Puts only TITLE, LINK and PUB_DATE, and returns what the resolver gives back: the new item's
     * URI, or null when the provider refuses the row.
     */
    private Uri insert(String title, String link, String pubDate) {
        ContentValues values = new ContentValues();
        values.put(RssItemTable.TITLE, title);
        values.put(RssItemTable.LINK, link);
        values.put(RssItemTable.PUB_DATE, pubDate);
        return mResolver.insert(RssItemTable.CONTENT_URI, values);
    }

    /** Inserts the rows C, B and A with _IDs in that order, B newest, C and A tied. */
    private long[] insertThree() {
        // Insert order fixes the _IDs as C < B < A. The default order is then B first as the
        // newest, then A before C, because their tie on PUB_DATE falls back to title.
        return new long[] {
            ContentUris.parseId(insert("C", "http://c", "2026-01-01")),
            ContentUris.parseId(insert("B", "http://b", "2026-03-01")),
            ContentUris.parseId(insert("A", "http://a", "2026-01-01")),
        };
    }

    /**
     * Collects TITLE from every row in the cursor's own order, so the returned list also checks
     * the sort. Try-with-resources closes the cursor.
     */
    private List<String> titles(Uri uri, String selection, String[] args, String sortOrder) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = mResolver.query(uri, null, selection, args, sortOrder)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndexOrThrow(RssItemTable.TITLE)));
            }
        }
        return titles;
    }

    private List<String> titles(Uri uri) {
        return titles(uri, null, null, null);
    }

    private static ContentValues markRead() {
        ContentValues values = new ContentValues();
        values.put(RssItemTable.IS_READ, 1);
        return values;
    }

    private Uri itemUri(long id) {
        return ContentUris.withAppendedId(RssItemTable.CONTENT_URI, id);
    }

    /**
     * Builds CONTENT_URI/limit/N, the path the provider is expected to read as a cap on rows.
     */
    private Uri limitUri(int limit) {
        return Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/" + limit);
    }

    @Test
    public void startOpensDatabaseAndCreatesTable() {
        assertEquals(BuildConfig.APPLICATION_ID, mApp.getPackageName());
        insert("A", "http://a", "2026-01-01");
        assertEquals(List.of("A"), titles(RssItemTable.CONTENT_URI));

        // Opens the file directly and read-only, so the version check sees what was written to
        // disk rather than going through the provider.
        File file = mApp.getDatabasePath(ZenNewsDb.DB_FILE);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(ZenNewsDb.DB_VERSION, db.getVersion());
        }
    }

    @Test
    public void insertReturnsItemUri() {
        // Expects _id 1 because the table starts empty in each test.
        assertEquals(itemUri(1), insert("A", "http://a", "2026-01-01"));
    }

    @Test
    public void insertKeepsLinkUniqueAndRefusesMissingTitleOrLink() {
        Uri first = insert("A", "http://a", "2026-01-01");
        // A second insert with the same link returns the first row's URI. The final list still
        // reading only A shows the old row was kept, not replaced by the new title.
        assertEquals(first, insert("A again", "http://a", "2026-02-01"));
        // A null title and an empty link each give null and add no row.
        assertNull(insert(null, "http://b", "2026-01-01"));
        assertNull(insert("C", "", "2026-01-01"));
        assertEquals(List.of("A"), titles(RssItemTable.CONTENT_URI));
    }

    @Test
    public void queryListsNewestFirstTiesByTitle() {
        insertThree();
        assertEquals(List.of("B", "A", "C"), titles(RssItemTable.CONTENT_URI));
    }

    @Test
    public void queryUsesCallersProjectionSelectionAndOrder() {
        insertThree();
        String[] projection = { RssItemTable.LINK };
        // Excluding B and sorting by title descending leaves C, then A. The cursor must carry only
        // the LINK column asked for, so column 0 holds C's link.
        try (Cursor cursor = mResolver.query(RssItemTable.CONTENT_URI, projection,
                RssItemTable.TITLE + " <> ?", new String[] { "B" }, RssItemTable.TITLE + " DESC")) {
            assertArrayEquals(projection, cursor.getColumnNames());
            assertTrue(cursor.moveToFirst());
            assertEquals("http://c", cursor.getString(0));
            assertEquals(2, cursor.getCount());
        }
    }

    @Test
    public void queryReadsOneItem() {
        long[] ids = insertThree();
        assertEquals(List.of("B"), titles(itemUri(ids[1])));
    }

    @Test
    public void queryLimitGivesNewestN() {
        insertThree();
        // With the default order B, A, C, a cap of 2 keeps B and A.
        assertEquals(List.of("B", "A"), titles(limitUri(2)));
    }

    @Test
    public void minAndMaxGiveLowestAndHighestId() {
        // The dates run against insert order: Old is newest by date but has the lowest _id. So the
        // min and max URIs must follow _id, not publication date.
        insert("Old", "http://old", "2026-05-01");
        insert("Mid", "http://mid", "2026-01-01");
        insert("New", "http://new", "2026-03-01");
        assertEquals(List.of("Old"), titles(RssItemTable.CONTENT_MIN_INDEX_URI));
        assertEquals(List.of("New"), titles(RssItemTable.CONTENT_MAX_INDEX_URI));
    }

    @Test
    public void updateChangesSelectedItems() {
        insertThree();
        // C and A share the matched date, so two rows change. The read-back lists A before C
        // through the title tie-break.
        assertEquals(2, mResolver.update(RssItemTable.CONTENT_URI, markRead(),
            RssItemTable.PUB_DATE + " = ?", new String[] { "2026-01-01" }));
        assertEquals(List.of("A", "C"), titles(RssItemTable.CONTENT_URI,
            RssItemTable.IS_READ + " = 1", null, null));
    }

    @Test
    public void deleteRemovesSelectedItems() {
        insertThree();
        assertEquals(1, mResolver.delete(RssItemTable.CONTENT_URI,
            RssItemTable.TITLE + " = ?", new String[] { "A" }));
        assertEquals(List.of("B", "C"), titles(RssItemTable.CONTENT_URI));
    }

    @Test
    public void updateAndDeleteOfOneItemIgnoreOrInSelection() {
        long[] ids = insertThree();
        // On its own this selection matches every row. Counts of 1 for both update and delete show
        // the provider applies it only together with the item's _id, so the OR cannot reach other
        // rows.
        String anyRow = RssItemTable.TITLE + " = ? OR 1 = 1";
        String[] args = { "A" };
        // ids[0] is C and ids[2] is A, so only C gets marked read and only A is deleted.
        assertEquals(1, mResolver.update(itemUri(ids[0]), markRead(), anyRow, args));
        assertEquals(List.of("C"), titles(RssItemTable.CONTENT_URI,
            RssItemTable.IS_READ + " = 1", null, null));

        assertEquals(1, mResolver.delete(itemUri(ids[2]), anyRow, args));
        assertEquals(List.of("B", "C"), titles(RssItemTable.CONTENT_URI));
    }

    @Test
    public void observersOfListAreToldOfInsertUpdateAndDelete() {
        long[] ids = insertThree();
        // A one-element array lets the anonymous observer raise the count from inside its
        // callback.
        int[] changes = { 0 };
        // Registered on the list URI without descendants, so the update and delete through an item
        // URI count only if the provider also notifies the list URI itself.
        mResolver.registerContentObserver(RssItemTable.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        insert("D", "http://d", "2026-04-01");
        assertTrue(changes[0] > 0);

        changes[0] = 0;
        mResolver.update(itemUri(ids[0]), markRead(), null, null);
        assertTrue(changes[0] > 0);

        changes[0] = 0;
        mResolver.delete(itemUri(ids[0]), null, null);
        assertTrue(changes[0] > 0);
    }

    @Test
    public void getTypeTellsListFromItem() {
        String dir = "vnd.android.cursor.dir/vnd.zalbevan.rssitem";
        String item = "vnd.android.cursor.item/vnd.zalbevan.rssitem";
        // The list and limit URIs are directory types. A single item and the min and max URIs,
        // each naming one row, are item types.
        Uri[] uris = { RssItemTable.CONTENT_URI, limitUri(5), itemUri(7),
            RssItemTable.CONTENT_MIN_INDEX_URI, RssItemTable.CONTENT_MAX_INDEX_URI };
        String[] types = { dir, dir, item, item, item };
        for (int i = 0; i < uris.length; i++) {
            assertEquals(types[i], mResolver.getType(uris[i]));
        }
    }

    @Test
    public void unknownUriThrowsInEveryCall() {
        // A path under the provider's own authority that it has no match for.
        Uri unknown = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/feeds");
        ContentValues values = new ContentValues();
        values.put(RssItemTable.TITLE, "A");
        List<Runnable> calls = List.of(
            () -> mResolver.getType(unknown),
            () -> mResolver.query(unknown, null, null, null, null),
            () -> mResolver.insert(unknown, values),
            () -> mResolver.update(unknown, values, null, null),
            () -> mResolver.delete(unknown, null, null));
        // Each call runs on its own. One that returns normally is reported by fail, whose
        // AssertionError the catch does not take, while an IllegalArgumentException moves on to
        // the next call.
        for (Runnable call : calls) {
            try {
                call.run();
                fail("no exception for " + unknown);
            } catch (IllegalArgumentException expected) {
                // Each call refuses the URI.
            }
        }
    }

    @Test
    public void startUpgradesOlderDatabaseByRebuildingTable() {
        File file = mApp.getDatabasePath(ZenNewsDb.DB_FILE);
        file.getParentFile().mkdirs();
        // Builds a version-2 database by hand, with a narrower table and one row, before the
        // provider first opens the file.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            old.execSQL("CREATE TABLE " + RssItemTable.TABLE_NAME + " (_id INTEGER PRIMARY KEY, "
                + "TITLE TEXT, LINK TEXT)");
            old.execSQL("INSERT INTO " + RssItemTable.TABLE_NAME + " (TITLE, LINK) VALUES (?, ?)",
                new Object[] { "Old", "http://old" });
            old.setVersion(2);
        }

        // This first query makes the provider open the file. Zero rows and the full column list
        // show the old table was dropped and recreated, since its row did not survive.
        try (Cursor cursor = mResolver.query(RssItemTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
            assertArrayEquals(new String[] { "_id", "TITLE", "LINK", "DESCRIPTION", "PUB_DATE",
                "CREATOR", "AUTHOR", "CONTENT", "IS_READ" }, cursor.getColumnNames());
        }
    }
}
