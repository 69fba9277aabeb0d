/*
 * Schedules and cancels one-shot alarms that broadcast to NotificationRunner, carrying the
 * message, a show flag, an id and the fire time as extras. Both methods build the same intent from
 * the action and, for one known sound name, a raw-resource data URI, because Android matches
 * pending intents by action, data and component and ignores extras. So cancelByType needs the same
 * action and data_uri that addNotification got, and scheduling twice with the same pair replaces
 * the first alarm.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class NotificationsManager {
	
	private static final String TAG = "NotificationsManager";
	private static int lastId = 0;

	public static void addNotification(double delay, boolean show, String localizedText, String action, String data_uri)
	{
		try{
		final CarFabricBox2D currentActivity = CarFabricBox2D.sCurrentActivity;
		
		AlarmManager alarmManager = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);
		
		// delay is in seconds: 2.5 becomes 2500 ms, and adding the current time turns it into the
		// absolute wall-clock time that RTC expects.
		long timeDiff = (long)(delay*1000);
		timeDiff += System.currentTimeMillis();
		
	    Intent notificationIntent = new Intent(currentActivity, NotificationRunner.class);
	    notificationIntent.setAction(action);
	    
	    notificationIntent.putExtra("goHome", show);
	    notificationIntent.putExtra("message", localizedText);
	    
	    notificationIntent.putExtra("uniqueId", lastId);
	    notificationIntent.putExtra("finishTime", timeDiff);
	    
	    // A null data_uri or no current activity throws here or earlier and ends in the catch,
	    // which only logs, so no alarm is set.
	    if(data_uri.equalsIgnoreCase("hothondashort.mp3")==true)
	    {
	    	notificationIntent.setData(Uri.parse("android.resource://" + currentActivity.getPackageName() + "/" + R.raw.hothondashort));
	    }
	    
	    
	    
	    // FLAG_UPDATE_CURRENT swaps the new extras into a matching pending intent that already
	    // exists.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    alarmManager.set(AlarmManager.RTC, timeDiff, pendingIntent);
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}
	
	public static void cancelByType(String action, String data_uri)
	{
		try
		{
			final CarFabricBox2D currentActivity = CarFabricBox2D.sCurrentActivity;
			AlarmManager alarmManager = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);

			Intent notificationIntent = new Intent(currentActivity, NotificationRunner.class);
			
			
			notificationIntent.setAction(action);
			if(data_uri.equalsIgnoreCase("hothondashort.mp3")==true)
		    {
		    	notificationIntent.setData(Uri.parse("android.resource://" + currentActivity.getPackageName() + "/" + R.raw.hothondashort));
		    }
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, 0, notificationIntent, 0);
			alarmManager.cancel(pendingIntent);
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}
	


	
}
