/*
 * Turns a broadcast carrying a message, an optional finish time and an optional sound URI into a
 * status-bar notification that opens CarFabricBox2D when tapped. Each builder step is wrapped
 * separately, so a failure in one is logged and the others still apply. Only a failure while
 * creating the PendingIntent abandons the notification. Before posting, it cancels all of this
 * app's notifications, so each new one replaces any earlier ones.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationRunner extends BroadcastReceiver {
    private static final String TAG = NotificationRunner.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
        // The message comes from the "message" extra, the time from "finishTime" (defaulting to
        // now), and the sound from the intent's data URI. Without a message nothing is posted.
        String message = intent.getStringExtra("message");
        long when = intent.getLongExtra("finishTime", System.currentTimeMillis());
        Uri sound = intent.getData();
        
        // Always uses notification ID 1.
        if (message != null)
            sendNotification(context, 1, message, when, sound);
        }catch(Exception iE){ 
            Log.e(TAG, iE.toString());
        }
    }
    
    public void sendNotification(Context context, int mID, String message, long when, Uri sound) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent();
        // An explicit intent, so a tap opens the game activity directly.
        resultIntent.setClass(context, CarFabricBox2D.class);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        try{
            mBuilder.setSmallIcon(R.drawable.icon);
        }catch(Exception iE){
            Log.e(TAG, iE.toString());
        }
        try{
            mBuilder.setContentText(message)
            .setTicker(message)
            .setContentTitle("Motor World Car Factory");
        }catch(Exception iE){
            Log.e(TAG, iE.toString());
        }
        try{
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent matching this
        // intent and creates a fresh one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
         }catch(Exception iE){
             Log.e(TAG, iE.toString());
             return;
         }
        
        try{
          mBuilder.setWhen(when);
        }catch(Exception iE){
            Log.e(TAG, iE.toString());
          }
        // With a custom sound, only the vibrate and lights defaults are used, so the default sound
        // does not replace the one set below. Without a sound, DEFAULT_ALL includes the default
        // sound.
        try{
          if (sound != null){
              mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
          }else{
              mBuilder.setDefaults(Notification.DEFAULT_ALL);
          }
        }catch(Exception iE){
            Log.e(TAG, iE.toString());
          }
        
        try{
        mBuilder.setAutoCancel(true);
        }catch(Exception iE){
            Log.e(TAG, iE.toString());
          }
        
        if (sound != null){
            try{
                mBuilder.setSound(sound);
                }catch(Exception iE){
                    Log.e(TAG, iE.toString());
                  }
        }
        Notification notification = null;

        // Tries build() first and, when that method is missing at runtime (NoSuchMethodError),
        // falls back to getNotification().
        try{
            notification = mBuilder.build();
        }catch(NoSuchMethodError nM){
            try{
                notification = mBuilder.getNotification();
            }catch(Exception iE){
                Log.e(TAG, nM.toString());
            }
        }
        catch(Exception iE){
            Log.e(TAG, iE.toString());
        }
        // using mID as a notificationId allows you to update the notification later on.
        mNotificationManager.cancelAll();
        mNotificationManager.notify(mID, notification);
    }
}
