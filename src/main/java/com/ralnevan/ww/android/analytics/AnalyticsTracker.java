package com.ralnevan.ww.android.analytics;

/**
 * Follows the app between foreground and background for analytics.
 */
public interface AnalyticsTracker {
	void pause();

	void resume();
}
