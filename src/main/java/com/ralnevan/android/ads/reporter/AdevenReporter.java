/*
 * Reads an app ID and an SDK version string from app resources in configure, logs whether the ID
 * is present, and forwards some activity lifecycle events to the Adjust SDK. configure returns
 * false only when the app ID resource is missing, and the version string only shows up in
 * getInfoString. onCreate and onStart both call Adjust.onResume and onPause calls Adjust.onPause,
 * while the other callbacks only log or do nothing.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

public final class AdevenReporter implements IAdvertiser, ILifecycleReporter {

	private final static String TAG = "AdevenReporter";
	private String mAppId = null;
	private String mAppSignature = null;
	/**
	 * Shown by getInfoString; stays "(N/A)" unless configure finds the version resource.
	 */
	private String mVersion = "(N/A)";

	@Override
	public boolean configure(Context context, boolean isLoggingEnabled,
			boolean testMode) {
		boolean ready = true;
		mAppId = Util.getString(context, "_ad_AdevenAppId");
		String versionString = Util.getString(context, "_ad_AdevenSDKVer");
		// A missing version resource leaves the current value in place instead of writing null
		// over it.
		if (versionString != null) mVersion = versionString;
		if (mAppId == null) {
			ready = false;
			AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "App ID is missing from resources");
		} else {
			AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "App ID: %s", mAppId));
		}
		return ready;
	}

	@Override
	public String getInfoString(boolean includeVersions) {
		String result = "Adeven";
		// With a stored version of "4.0" this gives "Adeven (4.0)"; without versions it is just
		// "Adeven".
		if (includeVersions) result += " (" + mVersion + ")";
		return result;
	}

	@Override
	public boolean isLoggingEnabled() { return false; }

	@Override
	public void onCreate(Activity activity, AtlData ad) {
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Create and start session.");
		Adjust.onResume(activity);
	}

	@Override
	public void onDestroy(Activity activity, AtlData ad) {
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onDestroy()");
	}

	@Override
	public void onPause(Activity activity, AtlData ad) {
		Adjust.onPause();
	}

	@Override
	public void onRestart(Activity activity, AtlData ad) { }

	@Override
	public void onResume(Activity activity, AtlData ad) { }

	@Override
	public void onStart(Activity activity, AtlData ad) {
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStart()");
		// Called here as well as in onCreate; onPause holds the only Adjust.onPause call.
		Adjust.onResume(activity);
	}

	@Override
	public void onStop(Activity activity, AtlData ad) {
		AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStop()");
	}

}
