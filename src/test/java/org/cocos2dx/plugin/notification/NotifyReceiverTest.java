/*
 * Checks NotifyReceiver's three broadcast actions against rows written straight into
 * NotifyAdapter's SQLite table. The helpers insert rows, send a broadcast and then read back the
 * scheduled alarm, the posted notifications and the row id kept under "next_notification_id" in
 * the receiver's preferences. ACTION_CHANGE_NOTIFICATION must schedule the alarm for the row with
 * the earliest time and save that row's id. ACTION_SHOW_NOTIFICATION posts the saved row, deletes
 * it and moves the alarm and the saved id on to the next row. ACTION_STOP_NOTIFICATION clears
 * both, and a call to saveNextNotificationPref before a show chooses which row is posted.
 */
package org.cocos2dx.plugin.notification;

import static com.zaltatia.AppHost.context;
import static com.zaltatia.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;

import com.zaltatia.baseframework.FrameworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyReceiverTest {
    /**
     * This is read once per test instance, so each row's time and the expected trigger time are
     * offsets from the same clock reading.
     */
    private final long now = System.currentTimeMillis();

    // the game's scripts write the rows; the tests do it through SQLite on the adapter's own table
    private long insert(String title, long time, String sound) {
        // Lets the adapter create its database and table before the raw insert below writes into
        // it.
        new NotifyAdapter(context()).open().close();
        SQLiteDatabase db = context().openOrCreateDatabase(NotifyAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues row = new ContentValues();
        row.put(NotifyAdapter.KEY_TITLE, title);
        row.put(NotifyAdapter.KEY_TEXT, title + " text");
        row.put(NotifyAdapter.KEY_SUBTEXT, title + " subtext");
        row.put(NotifyAdapter.KEY_SMALL_ICON, android.R.drawable.ic_dialog_info);
        row.put(NotifyAdapter.KEY_TICKER, title + " ticker");
        row.put(NotifyAdapter.KEY_TIME, time);
        row.put(NotifyAdapter.KEY_SOUND, sound);
        row.put(NotifyAdapter.KEY_VIBRATION, 1);
        row.put(NotifyAdapter.KEY_EXTRA_DATA, "gift=" + title);
        // SQLite's insert gives the new row id, which the tests then use as the notification id
        // and as the saved id.
        long id = db.insert(NotifyAdapter.TABLE_NAME, null, row);
        db.close();
        return id;
    }

    private void send(String action) {
        context().sendBroadcast(new Intent(action));
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager manager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private long savedId() {
        // Reads 0 when no id has been saved.
        return context().getSharedPreferences(NotifyReceiver.PREF_FILE_NAME, Context.MODE_PRIVATE).getLong("next_notification_id", 0);
    }

    @Test
    public void changeNotificationSetsTheAlarmForTheEarliestRow() {
        send(NotifyReceiver.ACTION_CHANGE_NOTIFICATION);
        assertNull(alarms().getNextScheduledAlarm());

        insert("b", now + 7200000, null);
        // The rows are inserted out of time order, so the earliest row (one hour ahead) is neither
        // the first nor the last id; only a choice made by time passes.
        long earliest = insert("a", now + 3600000, null);
        insert("c", now + 10800000, null);
        send(NotifyReceiver.ACTION_CHANGE_NOTIFICATION);
        assertEquals(now + 3600000, alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(earliest, savedId());
    }

    @Test
    public void showNotificationPostsTheSavedRowAndMovesOn() {
        // A sound of "default" must give the default notification ringtone URI, as asserted below;
        // the second row's empty sound is not checked.
        long id = insert("Daily gift", now + 1000, "default");
        long next = insert("Tournament", now + 5000, "");
        NotifyReceiver.saveNextNotificationPref(context(), id);
        send(NotifyReceiver.ACTION_SHOW_NOTIFICATION);

        // The notification id is the row id cast to int.
        Notification n = notifications().getNotification((int) id);
        assertEquals("Daily gift", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Daily gift text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Daily gift subtext", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("Daily gift ticker", n.tickerText.toString());
        assertEquals(now + 1000, n.when);
        assertEquals(android.R.drawable.ic_dialog_info, n.getSmallIcon().getResId());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FrameworkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("fromNotification", 0));
        assertEquals("gift=Daily gift", open.getStringExtra("extraDataNotification"));
        assertEquals("resume.notification", open.getAction());

        // After posting, the shown row is gone, the saved id is the next row's, and the alarm is
        // set for that row's time five seconds ahead.
        assertNull(new NotifyAdapter(context()).open().getAlarmById(id));
        assertEquals(next, savedId());
        assertEquals(now + 5000, alarms().getNextScheduledAlarm().getTriggerAtMs());

        manager().cancelAll();
        // Saving the id of a row that was already deleted and then showing again must post
        // nothing.
        NotifyReceiver.saveNextNotificationPref(context(), id);
        send(NotifyReceiver.ACTION_SHOW_NOTIFICATION);
        assertEquals(0, notifications().size());
    }

    @Test
    public void stopNotificationCancelsThePostedAndThePending() {
        long id = insert("Daily gift", now + 1000, null);
        insert("Tournament", now + 5000, null);
        NotifyReceiver.saveNextNotificationPref(context(), id);
        send(NotifyReceiver.ACTION_SHOW_NOTIFICATION);
        assertEquals(1, notifications().size());

        send(NotifyReceiver.ACTION_STOP_NOTIFICATION);
        assertEquals(0, notifications().size());
        // The Tournament row is still in the table, yet the stop action leaves no pending alarm
        // for it.
        assertNull(alarms().getNextScheduledAlarm());
    }
}
