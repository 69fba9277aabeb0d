/*
 * Sends an HTTP GET for a tracking URL on a new background thread and collects the status, body or
 * error text into a map. That map goes first to every registered Observer and then to an optional
 * callback, both on the worker thread rather than the caller's. Subclasses supply tag(), which
 * labels each report under "name".
 */
package com.ralnevan.android.ads.reporter;

import java.util.HashMap;
import java.util.Observable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Tracking reporter that sends its requests asynchronously and reports the
 * results to callbacks and observers.
 */
public abstract class AsyncTrackingReporter extends Observable implements IAdvertiser {
	protected abstract String tag();

	public interface ISendTrackingCallback {
		public void onComplete(boolean success, HashMap<String,Object> data);
	}

	private void reportToObserver(HashMap<String,Object> data) {
		data.put("name", tag());
		// notify observers...
		setChanged();
		notifyObservers(data);
	}

	public void sendTracking(final String fullUrl) { sendTracking(fullUrl, null); }

	public void sendTracking(final String fullUrl, final ISendTrackingCallback callback) {
		new Thread() {
			public void run() {
				HashMap<String,Object> data = new HashMap<String,Object>();
				boolean success = false;
				try {
					DefaultHttpClient c = new DefaultHttpClient();
					HttpResponse r = c.execute(new HttpGet(fullUrl));
					Integer statCode = r.getStatusLine().getStatusCode();
					data.put("status", statCode);
					data.put("body", EntityUtils.toString(r.getEntity(), "UTF-8"));
					// Only 2xx counts as success: 204 gives true, while 301 or 404 give false even
					// though their status and body are still recorded.
					success = (statCode >= 200 && statCode < 300);
				}
				catch (Exception e) {
					// If execute itself threw, the map holds "error" but no "status" or "body"; if
					// reading the body failed, "status" is already present.
					data.put("error", e.getMessage());
				}
				finally {
					// always reported, also when an error escapes the request
					data.put("success", success);
					data.put("url", fullUrl);
					reportToObserver(data);
					if (callback != null) callback.onComplete(success, data);
				}
			}
		}.start();
	}
}
