/*
 * Opens a SQLite database through a private SQLiteOpenHelper and reads and deletes rows of the
 * notifications table. Callers must call open before any query and close when done, since every
 * query uses the handle that open creates. Rows come back either as a cursor sorted by time or as
 * a NotifyItem built from one row.
 */
package org.cocos2dx.plugin.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The store of the game's scheduled notifications: one row a notification.
public class NotifyAdapter {
    public static final String DATABASE_NAME = "notifications.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "notifications";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TEXT = "text";
    public static final String KEY_SUBTEXT = "subtext";
    public static final String KEY_SMALL_ICON = "small_icon";
    public static final String KEY_TICKER = "ticker";
    public static final String KEY_TIME = "time";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_VIBRATION = "vibration";
    public static final String KEY_EXTRA_DATA = "extra_data";

    /**
     * _id autoincrements, so the ids of deleted rows are not handed out again; small_icon, time
     * and vibration are integer columns, the rest text.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_TITLE + " TEXT, " + KEY_TEXT + " TEXT, " + KEY_SUBTEXT + " TEXT, "
            + KEY_SMALL_ICON + " INTEGER, " + KEY_TICKER + " TEXT, "
            + KEY_TIME + " INTEGER, " + KEY_SOUND + " TEXT, "
            + KEY_VIBRATION + " INTEGER, " + KEY_EXTRA_DATA + " TEXT);";

    private final Context mContext;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and recreates it empty, so stored notifications are lost
            // whenever DATABASE_VERSION rises.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    public NotifyAdapter(Context context) {
        mContext = context;
    }

    public NotifyAdapter open() {
        mDbHelper = new DatabaseHelper(mContext);
        // On first use this creates the file and runs onCreate to build the table.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes mDb; open must be called again before any further query.
        mDbHelper.close();
    }

    public Cursor fetchAllNotifications() {
        // Returns all columns in ascending time order, so the earliest notification comes first;
        // the caller owns the cursor and must close it.
        return mDb.query(TABLE_NAME, null, null, null, null, null, KEY_TIME);
    }

    public NotifyItem getAlarmById(long id) {
        Cursor c = mDb.query(TABLE_NAME, null, KEY_ROWID + "=" + id, null, null, null, null);
        try {
            // The item copies the row's values, so closing the cursor afterwards leaves it intact;
            // an id with no row gives null.
            return c.moveToFirst() ? new NotifyItem(NotifyItem.ITEM_DEFAULT, c) : null;
        } finally {
            c.close();
        }
    }

    public boolean deleteNotification(long id) {
        // True when at least one row had that id.
        return mDb.delete(TABLE_NAME, KEY_ROWID + "=" + id, null) > 0;
    }
}
