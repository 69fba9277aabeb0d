/*
 * WebChromeClient for the Ralnevan web dialog. It routes page console messages to the logger by
 * level and replaces JavaScript alert and confirm with native dialogs that settle the JsResult. It
 * keeps the WebView invisible until progress reaches 100.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.util.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as a page-load watchdog. If 15 s pass after construction, or after a progress update
 * below 100, with no further update, the dialog is dismissed and error 10002 is reported (its only
 * report), unless the dialog has closed by then.
 */
public class RalnevanWebChromeClient extends WebChromeClient {

	private final static String logTag = RalnevanWebChromeClient.class.getSimpleName();

	private Activity activity = null;
	private RalnevanWebDialog pageLoader = null;
	/**
	 * At most one timeout is pending, because onProgressChanged cancels the current timer before
	 * it schedules a new one.
	 */
	private Timer timer = null;

	public final class LoadTimeoutTask extends TimerTask {
		@Override
		public final void run() {
			// If the dialog has already closed, the timeout does nothing.
			if (!pageLoader.isShowing()) {
				return;
			}
			pageLoader.dismissWithoutError();
			// Sent with displayErrorDialog true, so the ralnevan_error_10002 message is shown before
			// finishing.
			HashMap<String, String> responseMap = new HashMap<String, String>();
			responseMap.put("status", "error");
			responseMap.put("error", "10002");
			RalnevanWebManager.handleResponse(responseMap, true);
		}
	}

	public RalnevanWebChromeClient(Activity activity, final RalnevanWebDialog pageLoader) {
		super();
		this.activity = activity;
		this.pageLoader = pageLoader;
		this.timer = new Timer();
		// The timeout task runs on the Timer's own background thread, not the UI thread.
		timer.schedule(new LoadTimeoutTask(), 15000L);
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		String message = "RalnevanWeb : " + consoleMessage.message() + " -- From line "
				+ consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();
		if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
			Logger.error(logTag, message);
		} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
			Logger.warn(logTag, message);
		} else {
			Logger.debug(logTag, message);
		}
		// Returning true marks the message as handled by this client.
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Logger.debug(logTag, "alert : " + message);
		new JsAlertDialog(message, result).show();
		// Returning true tells the WebView that this client settles the result; the page's script
		// waits until the dialog calls confirm or cancel.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		Logger.debug(logTag, "confirm : " + message);
		new ConfirmDialog(message, result).show();
		return true;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		Logger.debug(logTag, "WebContentProgress: " + newProgress);
		
		// Every progress update cancels the pending timeout. For updates of 10, 40 and 100, the
		// first two each restart the 15 s wait and 100 leaves no timer running.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (newProgress == 100) {
			view.setVisibility(View.VISIBLE);
		} else {
			// The page stays hidden while it is only partly loaded.
			view.setVisibility(View.INVISIBLE);
			timer = new Timer();
			timer.schedule(new LoadTimeoutTask(), 15000L);	
		}
	}

	private final class JsAlertDialog extends AlertDialog implements
			DialogInterface.OnClickListener {
		JsResult result = null;

		public JsAlertDialog(String message, JsResult result) {
			super(activity);
			this.result = result;
			setTitle("Alert");
			setMessage(message);
			// BUTTON3 is the neutral button, so the alert has a single OK button.
			setButton(AlertDialog.BUTTON3, RalnevanImpl.getInstance().getContext()
					.getString(RalnevanResource.getResourceId("ralnevan_ok")), this);
		}

		/**
		 * Back also confirms, so the waiting script resumes however the alert is closed.
		 */
		public final void onBackPressed() {
			result.confirm();
			super.onBackPressed();
		}

		public final void onClick(DialogInterface dialog, int button) {
			result.confirm();
		}
	}

	private final class ConfirmDialog extends AlertDialog implements
			DialogInterface.OnClickListener {
		JsResult result = null;

		public ConfirmDialog(String message, JsResult result) {
			super(activity);
			this.result = result;
			Context context = RalnevanImpl.getInstance().getContext();
			String title = context.getString(RalnevanResource.getResourceId("ralnevan_confirm"));
			setTitle(title);
			setMessage(message);
			String ok = context.getString(RalnevanResource.getResourceId("ralnevan_ok"));
			String cancel = context.getString(RalnevanResource.getResourceId("ralnevan_cancel"));
			setButton(AlertDialog.BUTTON1, ok, this);
			setButton(AlertDialog.BUTTON2, cancel, this);
		}

		/**
		 * Back cancels, just as the cancel button does.
		 */
		public final void onBackPressed() {
			result.cancel();
			super.onBackPressed();
		}

		public final void onClick(DialogInterface dialog, int button) {
			// BUTTON1 (OK) confirms and BUTTON2 (cancel) cancels.
			switch (button) {
			case AlertDialog.BUTTON1:
				result.confirm();
				break;
			case AlertDialog.BUTTON2:
				result.cancel();
				break;
			}
		}
	}
}
