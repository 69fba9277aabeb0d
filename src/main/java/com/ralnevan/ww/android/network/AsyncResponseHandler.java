/*
 * Turns a finished HTTP response into callbacks on the thread that created the handler.
 * handleResponse buffers the body, treats any status of 300 or above as failure and otherwise
 * pulls out one session cookie, then posts a coded message. If the creating thread had a Looper,
 * messages go through an Android Handler to that thread. Otherwise they are dispatched inline on
 * the calling thread. Subclasses override onStart, onSuccess, onFailure and onFinish, or
 * handleSuccess and handleFailure to see the extracted cookie.
 */
package com.ralnevan.ww.android.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

import com.ralnevan.global.android.util.Logger;

public class AsyncResponseHandler {
	private final boolean synchronousOnly = false;
	/**
	 * Stays null when the creating thread has no Looper; every later step checks this to choose
	 * queued or inline delivery.
	 */
	private Handler handler;

	public AsyncResponseHandler() {
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				@Override
				public final void handleMessage(Message msg) {
					AsyncResponseHandler.this.dispatchMessage(msg);
				}
			};
		}
	}

	/**
	 * Takes a pooled Message when a Handler exists and builds a plain one otherwise; both carry
	 * the code in what and the payload in obj.
	 */
	private Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		}
		else {
			msg = new Message();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	/**
	 * Queued delivery returns before the callback runs, while inline delivery runs it before
	 * returning; runtime errors are logged and rethrown in both paths.
	 */
	private void sendMessage(Message msg) {
		if (handler != null) {
			try {
				Logger.verbose("AsyncHttpResponseHandler", "Send message using handler: "+msg.what);
				this.handler.sendMessage(msg);
			}
			catch (RuntimeException e) {
				Logger.error("AsyncHttpResponseHandler", "Exception thrown while handling HTTP response: ", e);
				throw e;
			}
		}
		else {
			Logger.verbose("AsyncHttpResponseHandler", "Handle message: "+msg.what);
			dispatchMessage(msg);
		}
	}

	// User overridden callbacks.
	public void onFailure(Throwable e, String responseBody) {
		Logger.error("AsyncHttpResponseHandler", "Empty onFailure!");
	}

	protected final void sendFailureMessage(Throwable e, String responseBody, HttpRequest origRequest) {
		// The original request rides as a third element, but dispatchMessage reads only elements 0
		// and 1.
		this.sendMessage(this.obtainMessage(1, new Object[] { e, responseBody, origRequest }));
	}



	public void onFinish() {
	}

	protected final void sendFinishMessage() {
		this.sendMessage(this.obtainMessage(3, null));
	}

	public void onStart() {
	}

	protected final void sendStartMessage() {
		this.sendMessage(this.obtainMessage(2, null));
	}

	public void onSuccess(String response) {
		Logger.error("AsyncHttpResponseHandler", "Empty onSuccess!");
	}

	// Message codes: 0 success, 1 failure, 2 start, 3 finish.
	protected final void dispatchMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				Object[] response = (Object[]) msg.obj;
				handleSuccess((String) response[0], (String) response[1]);
				break;
			case 1:
				response = (Object[]) msg.obj;
				handleFailure((Throwable) response[0], (String) response[1]); 
				break;
			case 2:
				onStart();
				break;
			case 3:
				onFinish();
				break;
			}
		}
		catch (RuntimeException e) {
			Logger.error("AsyncHttpResponseHandler", "Exception thrown while handling HTTP response: ", e);
			throw e;
		}
	}
	
	/**
	 * The cookie is dropped here; override this method instead of onSuccess to receive it.
	 */
	public void handleSuccess(String response, String cookies) {
		onSuccess( response);   
	}
	public void handleFailure(Throwable error, String responseBody){
		 onFailure(error, responseBody); 
	}

	/**
	 * The entity is buffered before being read, so the body is fully in memory; a response without
	 * an entity yields an empty body. A 404, for example, becomes an HttpResponseException
	 * carrying 404 and the reason phrase, and the body is still passed along. Redirect codes count
	 * as failures too.
	 */
	final void handleResponse(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity entity = null;
			HttpEntity temp = response.getEntity();
			if (temp != null) {
				entity = new BufferedHttpEntity(temp);
			}
			responseBody = (entity == null) ? "" : EntityUtils.toString(entity);
			if (status.getStatusCode() >= 300) {
				Logger.error("AsyncHttpResponseHandler", "HTTP status indicated error: "+status.getStatusCode());
				sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody, null);
			}
			else {
				String rawCookies = "";
				// Each Set-Cookie value is split on ';' and the first segment containing
				// _gserver_session is kept, leading space included. "a=1; _gserver_session=x"
				// gives " _gserver_session=x". The break leaves only the inner loop, so a match in
				// a later header replaces an earlier one; with no match the cookie string stays
				// empty.
				Header[] cookieHeaders = response.getHeaders("Set-Cookie");
				
				// Iterate over cookies to find the session cookie.
				if(cookieHeaders != null){
					  for(int i=0; i<cookieHeaders.length;i++) {
						  String[] cookies = cookieHeaders[i].getValue().split(";");
						   
						  for(int j=0; j<cookies.length;j++) {
							
							  if(cookies[j].indexOf("_gserver_session") != -1) {
								  rawCookies = cookies[j];
								  break;
							    }
						   } 
					  }
				}
				 
				Logger.debug("AsyncHttpResponseHandler", "Sending success message: ");
				sendMessage(obtainMessage(0, new Object[] { responseBody, rawCookies }));
			}
		}
		catch (IOException e) {
			Logger.error("AsyncHttpResponseHandler", "Exception thrown while sending response message: ", e);
			// A read failure reports no body.
			sendFailureMessage(e, null, null);
		}
	}
}
