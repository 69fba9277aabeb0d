package com.ralnevan.global.android.c2dm;

import android.content.Context;
import android.content.Intent;

/**
 * Handles a push message that C2DMBaseReceiver or ADMHandler received.
 */
public interface MessageHandler
{
  /**
   * @param context the receiving context
   * @param intent the intent that carried the message
   * @param receivedTime when the message arrived, in epoch milliseconds
   */
  void onRemoteNotification(Context context, Intent intent, long receivedTime);
}
