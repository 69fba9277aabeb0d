package com.ralnevan.global.android.c2dm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers the device with GCM at initialize. RegistrationTask does the work off the UI thread and
 * writes gcm and registrationId.
 */
public final class C2DMRegistrar
{
  static GoogleCloudMessaging gcm;
  static String registrationId;

  private C2DMRegistrar() {
  }

  /**
   * Starts the registration unless an id is already stored where C2DMBaseReceiver keeps it.
   */
  public static void register(Context context) {
    registrationId = C2DMBaseReceiver.getRegistrationId(context);
    if (registrationId.length() == 0) {
      new RegistrationTask(context).execute();
    }
  }
}
