/*
 * Runs one HTTP request through the given client and context and reports its course to the
 * response handler: a start message, then either the handled response or a failure, then a finish
 * message. The handler may be null, in which case the request still runs and only the failure is
 * logged.
 */
package com.ralnevan.ww.android.network;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

import com.ralnevan.global.android.util.Logger;

/**
 * Runs one request on the client's pool and hands the outcome to the response handler: start,
 * then success or failure, then finish.
 */
final class AsyncRequestTask implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest uriRequest;
	private final AsyncResponseHandler responseHandler;
	private final HttpRequest request;

	AsyncRequestTask(AbstractHttpClient client, HttpContext context, HttpUriRequest uriRequest,
			AsyncResponseHandler responseHandler, HttpRequest request) {
		this.client = client;
		this.context = context;
		this.uriRequest = uriRequest;
		this.responseHandler = responseHandler;
		this.request = request;
	}

	@Override
	public void run() {
		if (responseHandler != null) {
			responseHandler.sendStartMessage();
		}
		try {
			org.apache.http.HttpResponse response = client.execute(uriRequest, context);
			// An interrupted thread skips handing the response over, but the finish message is
			// still sent.
			if (responseHandler != null && !Thread.currentThread().isInterrupted()) {
				responseHandler.handleResponse(response);
			}
		}
		catch (IOException e) {
			Logger.error("AsyncRequestTask", "Request failed: " + uriRequest.getURI(), e);
			if (responseHandler != null) {
				// No response body exists here, so null is passed along with the exception and the
				// original request.
				responseHandler.sendFailureMessage(e, null, request);
			}
		}
		finally {
			// Finish is sent on every path that reached start: success, failure or interruption.
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
			}
		}
	}
}
