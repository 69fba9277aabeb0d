package com.ralnevan.global.android.c2dm;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.ralnevan.global.android.util.Logger;

/**
 * Amazon Device Messaging counterpart of C2DMBaseReceiver. Messages go to the shared
 * MessageHandler, and registration ids go to the same preferences.
 */
public class ADMHandler extends ADMMessageHandlerBase
{
  private static final String TAG = ADMHandler.class.getSimpleName();
  /**
   * Shared by all instances and created only while still null, so a handler set earlier is kept.
   */
  private static MessageHandler handler;
  
  public ADMHandler() {
    super(ADMHandler.class.getName());
    if (handler == null) {
      handler = new RemoteNotificationEmitter();
    }
  }

  protected void onMessage(Intent intent) {
    long receivedTime = System.currentTimeMillis();
    Logger.verbose(TAG, "Received intent: " + intent.toString() + " (Extra's: " + intent.getExtras().size() + ")");
    handler.onRemoteNotification(getApplicationContext(), intent, receivedTime);
  }

  /**
   * Callback Method called when successfully registered
   * 
   * @param registrationId The ADM Registration Id.
   */
  protected void onRegistered(String registrationId) {
     Logger.debug(TAG, "Received registration id:" + registrationId);
     // Written through C2DMBaseReceiver, so getRegistrationId also returns the ADM id.
     C2DMBaseReceiver.__private.storeRegistrationId(getApplicationContext(), registrationId);
  }
  
  /**
   * Callback Method called when unRegistered
   * 
   * @param registrationId The ADM Registration Id.
   */
  protected void onUnregistered(String registrationId) {
  }
  
  /**
   * Callback Method called when encountered an error during registration
   * 
   * @param error The registration error.
   */
  protected void onRegistrationError(String error) {
  }

  public static class Receiver extends ADMMessageReceiver {
    public Receiver() {
      super(ADMHandler.class);
    }
  }
}
