/*
 * Reads an app ID, app signature and SDK version from resources, reports whether setup is usable,
 * and drives the Chartboost SDK from activity lifecycle callbacks. configure returns false if
 * either the ID or the signature is missing and logs each missing one on its own. onCreate starts
 * the SDK with the stored ID and signature, sets logging and impression options, runs Chartboost's
 * create and start hooks, and then requests an interstitial and a rewarded video straight away.
 * Pause, resume, stop and destroy forward to the matching Chartboost calls, while onStart and
 * onRestart do nothing, so configure has to run before onCreate for the fields to hold values.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

public final class ChartBoostReporter implements IAdvertiser, ILifecycleReporter {

	private final static String TAG = "ChartBoostReporter";
	private String mAppId = null;
	private String mAppSignature = null;
	private String mVersion = "(N/A)";

	@Override
	public boolean configure(Context context, boolean isLoggingEnabled,
			boolean testMode) {
		boolean ready = true;
		mAppId = Util.getString(context, "_ad_ChartBoostAppId");
		mAppSignature = Util.getString(context, "_ad_ChartBoostAppSignature");
		String versionString = Util.getString(context, "_ad_ChartBoostSDKVer");
		if (versionString != null) mVersion = versionString;
		// Both values are checked separately so one configure pass logs every missing resource,
		// not just the first.
		if (mAppId == null || mAppSignature == null) {
			ready = false;
			if (mAppId == null) {
				AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "App ID is missing from resources");
			}
			if (mAppSignature == null) {
				AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "App signature is missing from resources");
			}
		} else {
			AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "App ID: %s", mAppId));
			// Only the presence of the signature is logged, not its value.
			AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, "App Signature: (set)");
		}
		return ready;
	}

	@Override
	public String getInfoString(boolean includeVersions) {
		String result = "ChartBoost";
		// If the version resource was missing this yields "ChartBoost (N/A)".
		if (includeVersions) result += " (" + mVersion + ")";
		return result;
	}

	@Override
	public boolean isLoggingEnabled() { return false; }

	@Override
	public void onCreate(Activity activity, AtlData ad) {
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Create and start session.");
		// mAppId and mAppSignature come from configure; if it was never called they are still null
		// here.
		Chartboost.startWithAppId(activity, mAppId, mAppSignature);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setImpressionsUseActivities(true);
		Chartboost.onCreate(activity);
		// The SDK's start hook is called here because this class's onStart is empty, so it runs
		// once per onCreate.
		Chartboost.onStart(activity);
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "showInterstitial");
		// The location names "Default" and "Game Over" are passed to the SDK as they stand.
		Chartboost.showInterstitial("Default");
		Chartboost.showRewardedVideo("Game Over");
	}

	@Override
	public void onDestroy(Activity activity, AtlData ad) {
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onDestroy()");
		Chartboost.onDestroy(activity);
	}

	@Override
	public void onPause(Activity activity, AtlData ad) {
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onPause()");
		Chartboost.onPause(activity);
	}

	@Override
	public void onRestart(Activity activity, AtlData ad) { }

	@Override
	public void onResume(Activity activity, AtlData ad) {
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onResume()");
		Chartboost.onResume(activity);
	}

	@Override
	public void onStart(Activity activity, AtlData ad) { }

	@Override
	public void onStop(Activity activity, AtlData ad) {
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStop()");
		Chartboost.onStop(activity);
	}

}
