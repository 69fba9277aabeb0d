/*
 * Handles push broadcasts: registration intents store the delivered id in a private
 * SharedPreferences file, and message intents go to one MessageHandler shared by every instance.
 * The handler defaults to a RemoteNotificationEmitter on first construction, unless
 * __private.setHandler installed one earlier; later setHandler calls replace it. ADMHandler and
 * RegistrationTask write the same stored id through __private.
 */
package com.ralnevan.global.android.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

@PublicAPI
public class C2DMBaseReceiver extends BroadcastReceiver {
    private static MessageHandler handler;
    
	public C2DMBaseReceiver() {
	     if(handler == null) {
	       handler = new RemoteNotificationEmitter();
	      }
    }
	
	/**
	 * Returns an empty string, not null, when no id has been stored.
	 */
	public static String getRegistrationId(Context context) {
	    return __private.readRegistrationId(context);
	}
	
	@PrivateAPI
    public static class __private {
       public static String readRegistrationId(Context context) {
         SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
         return prefs.getString("registration_id", "");
       }
       
       public static void storeRegistrationId(Context context, String regId) {
         SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit();
         editor.putString("registration_id", regId);
         // commit writes before returning; its boolean success result is ignored.
         editor.commit();
         Logger.debug("C2DMBaseReceiver", "C2DM Registration key set to: " + regId);
       }
       
       public static void setHandler(MessageHandler handler) {
         C2DMBaseReceiver.handler = handler;
       }
     }

	@Override
	public void onReceive(Context context, Intent intent) {
	  long receivedTime = System.currentTimeMillis();
	  Logger.verbose("C2DMBaseReceiver", "Received intent: " + intent.toString() + " (Extra's: " + intent.getExtras().size() + ")");
	  if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
	    String registrationId = intent.getStringExtra("registration_id");
	    String error = intent.getStringExtra("error");
	    String unregistered = intent.getStringExtra("unregistered");

	    // An error extra takes precedence over unregistered, and the id is stored only when both
	    // are absent.
	    if(error != null) {
	      Logger.critical("C2DMBaseReceiver", "Error on registration: " + error);
	    } 
	    else if(unregistered != null) {
	      Logger.critical("C2DMBaseReceiver", "Error, unregistered: " + unregistered);
	    }  // No error() nor unregistered() , so we assume registered()
	    else {
	      Logger.debug("C2DMBaseReceiver", "Received registration id:" + registrationId);
	      __private.storeRegistrationId(context, registrationId);
	    }
	    
	  } else if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
	      handler.onRemoteNotification(context, intent, receivedTime);
    }
	  
	  // setResult applies only to ordered broadcasts, hence the guard.
	  if (isOrderedBroadcast()) {
        setResult(Activity.RESULT_OK, null, null);
      }
	}
}
