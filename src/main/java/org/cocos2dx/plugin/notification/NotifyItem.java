/*
 * Copies every column of the cursor's current row into a ContentValues at construction, so the
 * item outlives the cursor, and exposes each column through typed getters keyed by NotifyAdapter's
 * column names.
 */
package org.cocos2dx.plugin.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// One scheduled notification, read from the current row of a NotifyAdapter cursor.
public class NotifyItem {
    public static final int ITEM_DEFAULT = 0;

    private final ContentValues mValues = new ContentValues();

    // type: ITEM_DEFAULT is the only kind of item
    public NotifyItem(int type, Cursor c) {
        // The cursor must already sit on a row, as getAlarmById ensures with moveToFirst; the type
        // argument is not read.
        DatabaseUtils.cursorRowToContentValues(c, mValues);
    }

    public String getContentTitle() {
        return mValues.getAsString(NotifyAdapter.KEY_TITLE);
    }

    public String getContentText() {
        return mValues.getAsString(NotifyAdapter.KEY_TEXT);
    }

    public String getSubText() {
        return mValues.getAsString(NotifyAdapter.KEY_SUBTEXT);
    }

    public int getSmallIcon() {
        return getInt(NotifyAdapter.KEY_SMALL_ICON);
    }

    public String getTicker() {
        return mValues.getAsString(NotifyAdapter.KEY_TICKER);
    }

    // epoch milliseconds
    public long getTime() {
        Long time = mValues.getAsLong(NotifyAdapter.KEY_TIME);
        // A missing or null time becomes 0.
        return time == null ? 0 : time;
    }

    public String getSound() {
        return mValues.getAsString(NotifyAdapter.KEY_SOUND);
    }

    public boolean isUseVibration() {
        return getInt(NotifyAdapter.KEY_VIBRATION) != 0;
    }

    public String getExtraData() {
        return mValues.getAsString(NotifyAdapter.KEY_EXTRA_DATA);
    }

    public int getInt(String column) {
        Integer value = mValues.getAsInteger(column);
        // Missing or null integers read as 0, so vibration defaults to off and the icon to 0.
        return value == null ? 0 : value;
    }

    public String getTimeString() {
        // Formatted in the device's default time zone with US digits; a time of 0 shows the epoch
        // start in local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(getTime()));
    }
}
