/*
 * Holds the names, SQL and content URIs that the database helper and content provider share for
 * the single RSS item table. The provider's UriMatcher registers the path constants and builds its
 * URIs from AUTHORITY. It also uses the column and order strings to create, sort and query the
 * table. Raising DB_VERSION is what makes the helper's onUpgrade run.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {
    public static final String DB_FILE = "${_team?cap_first}News.db";
    public static final int DB_VERSION = 5;
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";

    /**
     * _ID comes from BaseColumns and is declared INTEGER PRIMARY KEY, so SQLite assigns it as the
     * row id.
     */
    public static final class RssItemTable implements BaseColumns {
        public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
        public static final String SORT_ORDER_ID_DESC = _ID + " DESC";

        /**
         * PUB_DATE is a TEXT column, so DESC compares dates as strings, and rows with equal dates
         * fall back to title order.
         */
        public static final String DEFAULT_SORT_ORDER = RssItemTable.PUB_DATE + " DESC, " + RssItemTable.TITLE + " ASC";
        public static final String TABLE_NAME = "RSS_ITEM";

        public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
        public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;
        public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;

        /**
         * UriMatcher matches '#' only against a numeric segment, e.g. rssitems/42 for _id 42 or
         * rssitems/limit/20 for at most 20 rows.
         */
        public static final String PATH_SINGLE = "rssitems/#";
        public static final String PATH_MULTIPLE = "rssitems";
        public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";
        public static final String PATH_MIN_INDEX = "rssitems/min";
        public static final String PATH_MAX_INDEX = "rssitems/max";

        public static final Uri CONTENT_URI = 
            Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE);
        public static final Uri CONTENT_LIMIT_URI =
            Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE_LIMIT);
        public static final Uri CONTENT_MIN_INDEX_URI =
            Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MIN_INDEX);
        public static final Uri CONTENT_MAX_INDEX_URI =
            Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MAX_INDEX);

        public static final String TITLE = "TITLE";
        public static final String LINK = "LINK";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String PUB_DATE = "PUB_DATE";
        public static final String IS_READ = "IS_READ";

        // Columns for Dublin Core module.
        public static final String CREATOR = "CREATOR";

        // Columns for Content module.
        public static final String CONTENT = "CONTENT";

        // Other columns.
        public static final String CATEGORY = "CATEGORY";
        public static final String AUTHOR = "AUTHOR";

        /**
         * LINK is NOT NULL UNIQUE, so a second row with the same link is rejected by the database,
         * and TITLE must always be supplied.
         */
        public static final String CREATE_SQL = 
                "CREATE TABLE " + TABLE_NAME + "( " + 
                _ID + " INTEGER PRIMARY KEY, " + 
                TITLE + " TEXT NOT NULL, " + 
                LINK + " TEXT NOT NULL UNIQUE, " + 
                DESCRIPTION + " TEXT, " + 
                PUB_DATE + " TEXT, " + 
                CREATOR + " TEXT, " + 
                AUTHOR + " TEXT, " + 
                CONTENT + " TEXT, " + 
                IS_READ + " BOOLEAN " + 
                ");";
    }
}
