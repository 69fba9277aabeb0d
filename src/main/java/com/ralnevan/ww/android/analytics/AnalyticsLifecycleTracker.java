package com.ralnevan.ww.android.analytics;

import android.app.Application;
import android.os.SystemClock;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.IEventReporterSession;
import com.ralnevan.android.analytics.internal.PayloadEvent;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Measures each stretch the application spends in the foreground, from resume to pause, and
 * reports it on the SDK's own session as a heartbeat (PayloadEvent, evid "SHB") whose payload
 * holds the application's package and the stretch in seconds.
 */
public final class AnalyticsLifecycleTracker implements AnalyticsTracker {
	private static final String TAG = "AnalyticsLifecycleTracker";

	private final String packageName;
	/**
	 * SystemClock.elapsedRealtime at the last resume, or -1 while paused.
	 */
	private long resumedAt = -1;

	public AnalyticsLifecycleTracker(Application application) {
		this.packageName = application.getPackageName();
	}

	@Override
	public final synchronized void resume() {
		// A second resume without a pause keeps the first start.
		if (resumedAt < 0) {
			resumedAt = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public final synchronized void pause() {
		// A pause without a resume has no stretch to report.
		if (resumedAt < 0) {
			return;
		}
		long seconds = (SystemClock.elapsedRealtime() - resumedAt) / 1000L;
		resumedAt = -1;
		IEventReporterSession reporter = RalnevanImpl.getInstance().getRalnevanEventReporter();
		if (reporter == null) {
			Logger.info(TAG, "No Ralnevan session to report the foreground time to.");
			return;
		}
		try {
			reporter.report(new PayloadEvent(new JSONObject().put("pkg", packageName).put("fgsecs", seconds)));
		} catch (IEventReporter.EventReportException e) {
			Logger.error(TAG, "Heartbeat could not be reported", e);
		} catch (JSONException e) {
			Logger.error(TAG, "Heartbeat could not be built", e);
		}
	}
}
