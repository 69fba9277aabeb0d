package com.ralnevan.us.android.data;

import android.content.Context;

import com.ralnevan.global.android.data.User;

/**
 * A US user. Its Field is User's. The player's stored gamertag and password, when a login kept
 * them, let the session be re-established without the auth token.
 */
public class MBUUser extends User {
  private static final String PREFS = "RalnevanUser";

  /**
   * The stored gamertag, or null.
   */
  public static String loadUsername(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("username", null);
  }

  /**
   * The stored password, or null.
   */
  public static String loadPassword(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("password", null);
  }
}
