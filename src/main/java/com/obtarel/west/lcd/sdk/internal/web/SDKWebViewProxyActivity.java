/*
 * An intermediate activity that RequestManager flows run through. On creation it registers itself
 * with RequestManager and, depending on the requestCode extra, starts a purchase flow (809), runs
 * a PurchaseTask (353) or launches RequestManager's pending intent for a result. Results arriving
 * in onActivityResult go to RequestManager's activity result listener, which is then cleared
 * before the activity finishes. For 353, coming back after a pause reports RESULT_CANCELED
 * instead.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.obtarel.west.lcd.sdk.internal.billing.PurchaseFlow;
import com.obtarel.west.lcd.sdk.internal.core.SDKConfig;
import com.obtarel.west.lcd.sdk.internal.logging.Logger;
import com.obtarel.west.lcd.sdk.internal.task.PurchaseTask;

public class SDKWebViewProxyActivity extends Activity {
	private static String TAG = SDKWebViewProxyActivity.class.getSimpleName();
	private int requestCode = -1;
	private boolean wasPaused = false;

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		Logger.info(TAG, "onActivityResult requestCode : " + requestCode);
		// The listener is cleared after use, so each listener receives at most one result through
		// this path.
		final RequestManager.ActivityResultListener listener = RequestManager.getInstance().getActivityResultListener();
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, intent);
		}
		RequestManager.getInstance().setActivityResultListener(null);
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity with RequestManager before any of the flows below start.
		RequestManager.getInstance().setActivity(this);

		if (SDKConfig.isFullScreen()) {
			// Full screen is required, so apply it to this activity as well
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Retrieve data
		requestCode = this.getIntent().getExtras().getInt("requestCode");
		// The extras must be present; getInt returns 0 for a missing requestCode key, and 0 takes
		// the pending-intent branch.
		Logger.debug(TAG, "onCreate requestCode : " + requestCode);
		if (requestCode == 809) {
			final String sku = this.getIntent().getExtras().getString("sku");
			final Purchase.PurchaseRequest request = RequestManager.getInstance().getPurchaseState();
			PurchaseFlow.start(this, new PurchaseCallback(this, request, sku, request));
		} else if(requestCode == 353) {
			final Purchase.PurchaseRequest request = RequestManager.getInstance().getPurchaseState();
			final PurchaseTask task = new PurchaseTask(this, request);
			task.execute();
		} else {
			// Launch the pending intent
			startActivityForResult(RequestManager.getInstance().getPendingIntent(), requestCode);
			// The pending intent is cleared once it is launched, so it is not started a second
			// time.
			RequestManager.getInstance().setPendingIntent(null);
		}
	}

	@Override
	protected void onDestroy() {
		Logger.info(TAG, "onDestory of proxyActivity");
		if(RequestManager.getInstance() != null) {
			RequestManager.getInstance().release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if(requestCode == 353) {
			// Only the 353 branch tracks pauses; other request codes rely on onActivityResult.
			wasPaused = true; // The next resume reports the flow as canceled
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info(TAG, "proxyActivity onResume()");
		// Waits 1500 ms on the UI thread before reporting the cancel; an interrupt just ends the
		// wait early. Unlike onActivityResult, this path does not clear the listener or finish the
		// activity.
		if(requestCode == 353 && wasPaused) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			final RequestManager.ActivityResultListener listener = RequestManager.getInstance().getActivityResultListener();
			if(listener != null) {
				listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
		}
	}
}
