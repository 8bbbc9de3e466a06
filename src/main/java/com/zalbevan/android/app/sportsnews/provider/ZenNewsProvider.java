/*
 * Stores RSS items in one SQLite table and serves them through a content provider that picks its
 * behaviour from the URI shape. A static UriMatcher maps five paths (list, single id, list with
 * limit, lowest id, highest id) to case numbers. Each of getType, query, insert, update and delete
 * switches on that number and throws IllegalArgumentException for anything else. onCreate opens
 * the writable database into the static mDb, which the other methods then use. Inserts are
 * deduplicated by link through findArticleByLink, and writes call notifyQueryUris so observers of
 * the list URIs can reload.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

/**
 * Database/ContentProvider object persisting and exposing
 * syndicated RSS feed items.
 *
 */
public class ZenNewsProvider extends ContentProvider {
    /**
     * Filled once in the static block. Unregistered URIs match NO_MATCH (-1) and end in the
     * default branches.
     */
    private static UriMatcher URI_MATCHER = null;
    public static final String AUTHORITY = "com.zalbevan.android.app.nfl.patriotsnews.provider";
    private static final String TAG = ZenNewsProvider.class.getSimpleName();
 
    /**
     * Case numbers returned by URI_MATCHER; they only need to differ from each other and from
     * NO_MATCH.
     */
    private static final int TYPE_RSSITEM_MULTI = 0;
    private static final int TYPE_RSSITEM_SINGLE = 1;
    private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
    private static final int TYPE_RSSITEM_MIN = 3;
    private static final int TYPE_RSSITEM_MAX = 4;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // RSS item URIs.
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE, 
            TYPE_RSSITEM_MULTI);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_SINGLE, 
            TYPE_RSSITEM_SINGLE);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT, 
            TYPE_RSSITEM_MULTI_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MIN_INDEX, 
            TYPE_RSSITEM_MIN);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MAX_INDEX, 
            TYPE_RSSITEM_MAX);
    }

    /**
     * Static, so it is shared across provider instances; it is set in onCreate and used by every
     * query and write.
     */
    public static SQLiteDatabase mDb = null;

    /**
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
     * below DB_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (Config.INFO) {
                Log.i(TAG, "[DatabaseHelper.onCreate()]");
            }
            db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading from 2 to 3 keeps the table and its schema but deletes every row.
            if ((newVersion == 3) && (oldVersion == 2)) {
                db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME);
                if (Config.INFO) {
                    Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + 
                        ZenNewsDb.RssItemTable.TABLE_NAME);
                }
            } else {
                // Any other version pair, including 4 to 5, drops the table and rebuilds it from
                // CREATE_SQL, losing all stored items.
                db.execSQL("DROP TABLE IF EXISTS " + ZenNewsDb.RssItemTable.TABLE_NAME);
                onCreate(db);

                if (Config.INFO) {
                    Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + 
                        ZenNewsDb.RssItemTable.TABLE_NAME);
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        mDb = (new DatabaseHelper(getContext())).getWritableDatabase();
        return (mDb != null);
    }

    @Override
    public String getType(Uri uri) {
        int uriType = URI_MATCHER.match(uri);

        String retType = null;
        // Single, min and max URIs each describe one row and get the item MIME type; list and
        // limit URIs get the directory type.
        switch(uriType) {
        case TYPE_RSSITEM_MULTI:
        case TYPE_RSSITEM_MULTI_LIMIT:
            retType = ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
            break;
        case TYPE_RSSITEM_SINGLE:
        case TYPE_RSSITEM_MIN:
        case TYPE_RSSITEM_MAX:
            retType = ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        return retType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, 
        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String sortOrderStr = sortOrder;
        String limitStr = null;

        int uriType = URI_MATCHER.match(uri);
        switch(uriType) {
        case TYPE_RSSITEM_MULTI:
            builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            sortOrderStr = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            break;
        case TYPE_RSSITEM_SINGLE:
            builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // For rssitems/42 the segments are [rssitems, 42], so index 1 is the id; the '#'
            // pattern ensures it is numeric before it goes into the WHERE clause.
            builder.appendWhere(ZenNewsDb.RssItemTable._ID + " = " + 
                uri.getPathSegments().get(1));
            sortOrderStr = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            break;
        case TYPE_RSSITEM_MULTI_LIMIT:
            builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // For rssitems/limit/20 the segments are [rssitems, limit, 20], so index 2 becomes the
            // LIMIT.
            limitStr = uri.getPathSegments().get(2);

            if (Config.DEBUG) {
                Log.d(TAG, "[query] multi query w/ limit, limit = " + limitStr);
            }
            sortOrderStr = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            break;
        case TYPE_RSSITEM_MIN:
            builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // Ascending id order with LIMIT 1 yields the smallest _id; the max case mirrors this
            // with descending order.
            limitStr = "1";
            sortOrderStr = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
            break;
        case TYPE_RSSITEM_MAX:
            builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            limitStr = "1";
            sortOrderStr = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        // A non-empty caller order overrides every default, including for min and max, where it
        // decides which single row comes back.
        if (!TextUtils.isEmpty(sortOrder)) {
            sortOrderStr = sortOrder;
        }

        // Do the actual work.
        Cursor returnCursor = builder.query(mDb, projection, selection, 
            selectionArgs, null, null, sortOrderStr, limitStr);
        returnCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return returnCursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values = null;
        // Works on a copy so the caller's values stay untouched, and a null argument becomes an
        // empty set.
        if (initialValues == null) {
            values = new ContentValues();
        } else {
            values = new ContentValues(initialValues);
        }

        long insertedRowId = 0;
        Uri insertedUri = null;

        int uriType = URI_MATCHER.match(uri);
        switch(uriType) {
        case TYPE_RSSITEM_MULTI:
            String link = values.getAsString(ZenNewsDb.RssItemTable.LINK);
            // An empty or missing link leaves insertedRowId at 0, which is neither below nor above
            // 0, so nothing is inserted and null is returned.
            if (!TextUtils.isEmpty(link)) {
                insertedRowId = findArticleByLink(link);
            }

            // Only insert when no row with this link is stored yet.
            if (insertedRowId < 0) {
                // Reached only when findArticleByLink returned -1. insert returns the new row id,
                // or -1 on error, which turns into a null result below.
                insertedRowId = mDb.insert(ZenNewsDb.RssItemTable.TABLE_NAME, "", values);
                notifyQueryUris();
            }

            insertedUri = ZenNewsDb.RssItemTable.CONTENT_URI;
            if (insertedRowId > 0) {
                insertedUri = ContentUris.withAppendedId(insertedUri, insertedRowId);
            } else {
                insertedUri = null;
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        return insertedUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, 
        String[] selectionArgs) {
        int rows = 0;

        int uriType = URI_MATCHER.match(uri);
        switch(uriType) {
        case TYPE_RSSITEM_MULTI:
            rows = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, 
                values, selection, selectionArgs);
            break;
        case TYPE_RSSITEM_SINGLE:
            // Wrap it as [expr] AND ([expr]).
            StringBuilder where = new StringBuilder(ZenNewsDb.RssItemTable._ID);
            where.append("=").append(uri.getPathSegments().get(1));
            // The parentheses keep an OR in the caller's selection inside the id restriction: a=1
            // OR b=2 on rssitems/5 becomes _id=5 AND (a=1 OR b=2).
            if (!TextUtils.isEmpty(selection)) {
                where.append(" AND (").append(selection).append(")");
            }
            rows = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, 
                where.toString(), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        // Notifies even when no row changed.
        notifyQueryUris();
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = 0;

        int uriType = URI_MATCHER.match(uri);
        switch(uriType) {
        case TYPE_RSSITEM_MULTI:
            rows = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, 
                selection, selectionArgs);
            break;
        case TYPE_RSSITEM_SINGLE:
            // Wrap it as [expr] AND ([expr]).
            StringBuilder where = new StringBuilder(ZenNewsDb.RssItemTable._ID);
            where.append("=").append(uri.getPathSegments().get(1));
            // Same composition as in update; the id is inlined, so selectionArgs bind only the
            // caller's placeholders.
            if (!TextUtils.isEmpty(selection)) {
                where.append(" AND (").append(selection).append(")");
            }
            rows = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, where.toString(), 
                selectionArgs);
            break;            
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        // Notifies even when zero rows matched.
        notifyQueryUris();
        return rows;            
    }

    /**
     * Returns the _id of the first row whose LINK equals link, or -1 if there is none; insert adds
     * a row only on -1.
     */
    private long findArticleByLink(String link) {
        long itemId = -1;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
        builder.appendWhere(ZenNewsDb.RssItemTable.LINK + " = ");
        // Quotes and escapes the link as an SQL string literal, so quotes inside a URL cannot
        // break the clause.
        builder.appendWhereEscapeString(link);

        Cursor cursor = builder.query(mDb, new String[] { ZenNewsDb.RssItemTable._ID },
            null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                itemId = cursor.getLong(cursor.getColumnIndex(ZenNewsDb.RssItemTable._ID));
            }
            cursor.close();
        }

        return itemId;
    }
    
    /**
     * Signals a change on CONTENT_URI and CONTENT_LIMIT_URI; insert, update and delete call this
     * after writing.
     */
    private void notifyQueryUris() {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);
    }
    
}
