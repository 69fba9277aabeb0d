/*
 * Connects to Google Play Games through one static GoogleApiClient whose callbacks all go to a
 * single shared instance. setup must run first: it builds the client on the current activity with
 * the Games API and scope, then starts connecting. After that, postAchievement unlocks
 * achievements through the same client. A failed connection that has a resolution starts the
 * resolution flow once, guarded by mResolvingError.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class MWGameCenterManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  private static final String TAG = "MWGameCenterManager";
  /**
   * The request code given to startResolutionForResult; the outcome is delivered to
   * CarFabricBox2D.onActivityResult.
   */
  private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
  
  private static GoogleApiClient mGoogleApiClient;
  /**
   * Set when a resolution starts and cleared only by setup, so later failures do nothing until
   * setup runs again.
   */
  private static boolean mResolvingError;
  private static MWGameCenterManager instance;
  
  public MWGameCenterManager() { }
  
  /********************************************************************
   * ConnectionCallbacks
   *******************************************************************/	
  @Override
  public void onConnectionSuspended(int cause) { }
	
  @Override
  public void onConnected(Bundle connectionHint) {
    Log.v(TAG, "onConnected");
  }
  
  /*******************************************************************
   * OnConnectionFailedListener
   ******************************************************************/	
  @Override
  public void onConnectionFailed(ConnectionResult result) {
    Log.v(TAG, "onConnectionFailed" + " : " + result.toString());
    if (!mResolvingError) {
      // Returns while the client is still connecting, or when the failure has no resolution to
      // offer.
      if (mGoogleApiClient.isConnecting() || !result.hasResolution()) {
        return;
      }
      try {
        mResolvingError = true;
        result.startResolutionForResult(CarFabricBox2D.sCurrentActivity, REQUEST_CODE_RESOLVE_ERR);
      } catch (IntentSender.SendIntentException e) {
        // There was an error with the resolution intent. Try again.
        mGoogleApiClient.connect();
      }
    }
  }

  /**
   * Reuses the one instance as the listener, and each call replaces the static client with a new
   * one before connecting.
   */
  public static void setup() {
    Log.v(TAG, "setup");
    if(instance == null)
      instance = new MWGameCenterManager();
    
    mResolvingError = false;
    
    mGoogleApiClient = new GoogleApiClient.Builder(CarFabricBox2D.sCurrentActivity)
    .addConnectionCallbacks(instance)
    .addOnConnectionFailedListener(instance)
    .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();

    mGoogleApiClient.connect();
  }
  
  public static boolean isGPGSupported() {
    return true;
  }
  
  /**
   * Requires setup to have created the client. The unlock result is not checked.
   */
  public static void postAchievement(String aID) {
    Games.Achievements.unlock(mGoogleApiClient, aID);
  }
}
