/*
 * Schedules and shows stored local notifications through a single alarm. A change broadcast picks
 * the earliest stored item, saves its id in shared preferences and sets one wake-up alarm. When
 * that alarm fires, the show broadcast reads the saved id, posts that item, deletes its row and
 * schedules the next one. A stop broadcast clears posted notifications and cancels the pending
 * alarm. The saved id, 0 when nothing is scheduled, links scheduling to showing.
 */
package org.cocos2dx.plugin.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

public class NotifyReceiver extends BroadcastReceiver {

	public static final String ACTION_CHANGE_NOTIFICATION = "change_notification"; 
	public static final String ACTION_STOP_NOTIFICATION = "stop_notification";
	public static final String ACTION_SHOW_NOTIFICATION = "show_notification";
	public static final String PREF_FILE_NAME = "NotificationsPrefs";  
	private static final String PREF_KEY_NEXT_NOTIFICATION_ID = "next_notification_id";  
	private static final String NOTI_CHANNEL_ID = "zingplay_channel";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Acquire the lock
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);		            
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifyReceiver");
		// The timeout overload releases the partial wake lock on its own after 30 seconds, keeping
		// the CPU awake while doAction does its database and alarm work.
		wakeLock.acquire(30*1000L);

		doAction(context, intent);
	}

	private void doAction(Context context, Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		Log.i("Notify", "doAction:" + action);
		if (ACTION_CHANGE_NOTIFICATION.equals(action)) {
			setNextNotification(context);
		} else if (ACTION_STOP_NOTIFICATION.equals(action)) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes every notification this app has posted, not only those created here.
			notificationManager.cancelAll();			
			try {
				// Must match the pending intent scheduled in setNextNotification
				Intent intentA = new Intent(context, NotifyReceiver.class).setAction(ACTION_SHOW_NOTIFICATION);
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentA, 0);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pi);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} else if (ACTION_SHOW_NOTIFICATION.equals(action)) {
			showNotification(context);
		}
	}
	
	private void createNotificationChannel(Context context) {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "ZingPlay";
			String description = "ZingPlay Games";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(NOTI_CHANNEL_ID, name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	private synchronized void showNotification(Context context) {

		NotifyAdapter alarmsDbAdapter = new NotifyAdapter(context);
		// The database is opened before the try and closed after the catch, so a failure while
		// building or posting still reaches close.
		alarmsDbAdapter.open();

		try {						  
			createNotificationChannel(context);

			long alarmId = loadNextAlarmPref(context);				
			Log.i("Notify", "showNotification alarmId: " + alarmId);
			// An id of 0 means nothing was saved, so only rescheduling happens.
			if(alarmId != 0){
			
				NotifyItem aitem = alarmsDbAdapter.getAlarmById(alarmId);
				if (aitem != null) {	
					
					Log.i("Notify", "showNotification alarmId: " + alarmId + ", " + aitem.getContentText());
					
					String pkgName = context.getPackageName();
					// The tap intent targets the app's launcher activity, found through the
					// package manager, so opening the notification resumes the app with
					// fromNotification and the item's extra data.
					String clsName = context.getPackageManager().getLaunchIntentForPackage(pkgName).getComponent().getClassName();
					Log.i("Notify", "className: " + clsName);
					Class<?> clsM = Class.forName(clsName);

					// Intent which is triggered if the notification is selected
					Intent intent = new Intent(context, clsM);				
					intent.putExtra("fromNotification", 1); 
					intent.putExtra("extraDataNotification", aitem.getExtraData());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setAction("resume.notification");				
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
							intent, 0);
					
					Notification.Builder builder = new Notification.Builder(context)
							.setContentTitle(aitem.getContentTitle())
							.setContentText(aitem.getContentText())
							.setSubText(aitem.getSubText())
							.setSmallIcon(aitem.getSmallIcon())
							.setTicker(aitem.getTicker())
							.setWhen(aitem.getTime())
							.setContentIntent(pendingIntent)
							.setStyle(new Notification.BigTextStyle().bigText(aitem.getContentText()));
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						builder.setChannelId(NOTI_CHANNEL_ID);
					}
	
					String sound = aitem.getSound();
					// A null or empty sound sets no sound; "default" in any letter case selects
					// the system notification ringtone, and any other text is parsed as a sound
					// URI.
					if (sound != null && !sound.equalsIgnoreCase("")) {
						if (sound.equalsIgnoreCase("default")) {
							builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						} else {
							builder.setSound(Uri.parse(aitem.getSound()));
						}
					}
	
					if (aitem.isUseVibration())
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// The row id, narrowed to int, becomes the notification id, so the same row
					// posted again replaces its notification.
					notificationManager.notify((int) alarmId, builder.build());
	
					// Delete previous notification information from database and set new
					// one
					alarmsDbAdapter.deleteNotification(alarmId);
				}
			}
	
			// Setup the next notification
			setNextNotification(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		alarmsDbAdapter.close();
	}

	private void setNextNotification(Context context) {

		NotifyAdapter alarmsDbAdapter = new NotifyAdapter(context);
		alarmsDbAdapter.open();

		try {
			Intent intent = new Intent(context, NotifyReceiver.class).setAction(ACTION_SHOW_NOTIFICATION);
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Cancelling first leaves at most one show alarm pending.
			alarmManager.cancel(pending);
			Cursor c = alarmsDbAdapter.fetchAllNotifications();
			if (c != null) {
				try {
					// If moving to the first row throws, the cursor is closed and nothing is
					// scheduled.
					c.moveToFirst();
				} catch (Exception ex) {
					c.close();
					return;
				}		
				if (!c.isAfterLast()) {
					
					long id = 0;
					long time = 0;
					
					// Pick the earliest scheduled notification
					while (!c.isAfterLast()){
						NotifyItem aitem = new NotifyItem(NotifyItem.ITEM_DEFAULT, c);						
						Log.i("Notify", "setNextNotification time: " + aitem.getTimeString());

						// A time of 0 means no candidate yet, so the row is taken as is; later
						// rows win only with a positive, strictly earlier time. Example: rows at
						// 500, 300 and 0 end with time 300 and that row's id, while a first row at
						// 0 is replaced by the next row.
						if (time == 0){
							time = aitem.getTime();
							id = aitem.getInt("_id");
						} else {
							long newtime = aitem.getTime();
							if (newtime > 0 && newtime < time){
								time = newtime;
								id = aitem.getInt("_id");
							}
						}
						c.moveToNext();
					}
					
					// Saved before the alarm is set, so showNotification reads this same id when
					// the alarm fires.
					saveNextNotificationPref(context, id);	

					Log.i("Notify", "setNextNotification ID: " + id + "," + time);					
					// An id of 0 leaves no alarm set; otherwise RTC_WAKEUP treats time as
					// wall-clock milliseconds and wakes the device.
					if (id != 0) {
						alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
					}
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		alarmsDbAdapter.close();
	}
	
	public static void saveNextNotificationPref(Context context, long alarmId) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
		e.putLong(PREF_KEY_NEXT_NOTIFICATION_ID, alarmId);
		// commit writes synchronously, so the id is stored before the alarm that relies on it is
		// set.
		e.commit();
	}

	private long loadNextAlarmPref(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// Returns 0 when no id has been saved.
		return p.getLong(PREF_KEY_NEXT_NOTIFICATION_ID, 0);
	}
}
