/*
 * Sends a launch ping per custom-data ID and repeats it on later launches until one succeeds.
 * onAppLaunch checks a sent flag kept in AtlData; if it is unset, the URL comes from the subclass
 * and goes out through sendTracking. The callback then either sets the flag or raises two failure
 * counters, saving AtlData in both cases. reset clears the flag and the per-run count but keeps
 * the total, so the next launch pings again.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;

import java.util.HashMap;

public abstract class RetriableAsyncLaunchReporter extends AsyncTrackingReporter implements ILaunchReporter {
	/**
	 * These keys are stored under the subclass's custom data ID; the total failure count is only
	 * ever increased, while the per-run count is zeroed on success and by reset.
	 */
	private static final String CUSTOM_DATA_KEY_PING_SENT = "ping-successfully-sent";
	private static final String CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT = "total-failed-pings";
	private static final String CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN = "failed-pings-in-run";

	protected void reset(Context context, AtlData atlData, String cdId) {
		String tag = tag() + " RetriableAsyncLaunchReporter";
		AtlLogImpl.getInstance().atld(tag, "Resetting.");
		atlData.setCustomBoolean(cdId, CUSTOM_DATA_KEY_PING_SENT, false);
		atlData.setCustomInt(cdId, CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN, 0);
		atlData.save(context);
	}

	protected abstract String constructPostUrl(Context context, AtlData atlData);
	protected abstract String customDataId();

	@Override
	public void onAppLaunch(final Context context, final AtlData atlData) {
		final String tag = tag() + " RetriableAsyncLaunchReporter";
		final String cdId = customDataId();
		// Throws before anything is read, stored or sent.
		if (cdId == null) throw new RuntimeException("Custom data ID is not set for " + tag());
		if (atlData.getCustomBoolean(cdId, CUSTOM_DATA_KEY_PING_SENT, false)) {
			AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, tag, "Ping was previously sent successfully. Not re-pinging.");
		} else {
			int failure_count = atlData.getCustomInt(cdId, CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, 0);
			// Only affects logging: after three failed launches the log reads "Tried and failed 3
			// times before."
			if (failure_count > 0) {
				AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, tag, "Sending ping. (Tried and failed " + failure_count + " times before.)");
			} else {
				AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, tag, "Sending ping.");
			}
			String postUrl = constructPostUrl(context, atlData);
			AtlLogImpl.getInstance().atld(tag, "Hitting url: " + postUrl);
			sendTracking(postUrl, new ISendTrackingCallback() {
				@Override
				public void onComplete(boolean success, HashMap<String, Object> data) {
					// Runs on the thread started by sendTracking, once the response or error is
					// known.
					if (success) {
						AtlLogImpl.getInstance().log(IAtlLogger.MessageType.RequestResponseStatus, tag, "Ping sent successfully.");
						atlData.setCustomBoolean(cdId, CUSTOM_DATA_KEY_PING_SENT, true);
						atlData.setCustomInt(cdId, CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN, 0);
						atlData.save(context);
					} else {
						int total_failed_ping_count = atlData.getCustomInt(cdId, CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, 0);
						int failed_pings_in_run = atlData.getCustomInt(cdId, CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN, 0);
						// Example: with total 2 and in-run 0, a failure stores total 3 and in-run
						// 1, saved right away so the next launch reads them.
						atlData.setCustomInt(cdId, CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, total_failed_ping_count + 1);
						atlData.setCustomInt(cdId, CUSTOM_DATA_KEY_FAILED_PINGS_IN_RUN, failed_pings_in_run + 1);
						atlData.save(context);
						AtlLogImpl.getInstance().log(IAtlLogger.MessageType.RequestResponseError, tag, "Ping failed. Retry on next launch.");
						AtlLogImpl.getInstance().atld(tag, "Data: " + data.toString());
					}
				}
			});
		}
	}
}
