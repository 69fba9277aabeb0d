/*
 * Registers with Google Cloud Messaging off the main thread. It caches the client and the returned
 * id in C2DMRegistrar's static fields and persists the id through C2DMBaseReceiver.__private. On
 * IOException it starts a service with a REGISTER intent instead and returns whatever id
 * C2DMRegistrar already held.
 */
package com.ralnevan.global.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class RegistrationTask extends AsyncTask
{
  final Context context;
  
  RegistrationTask(Context context){
	  super();
	  this.context = context;
  }
  
  @Override
  protected final Object doInBackground(Object[] params){
      return registerInBackground();
  }
  
  private String registerInBackground(){
      // Created once, then reused by later tasks.
      if (C2DMRegistrar.gcm == null) {
    	  C2DMRegistrar.gcm = GoogleCloudMessaging.getInstance(context);
      }
      
      try {
    	  C2DMRegistrar.registrationId = C2DMRegistrar.gcm.register("YOUR_GCM_SENDER_ID");
    	  C2DMBaseReceiver.__private.storeRegistrationId(context, C2DMRegistrar.registrationId);
      } catch (IOException e) {
    	e.printStackTrace();
        Intent errorIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
	    errorIntent.setPackage(context.getPackageName());
	    errorIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
	    errorIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
        context.startService(errorIntent);
      }
      
      return C2DMRegistrar.registrationId;
  }

}
