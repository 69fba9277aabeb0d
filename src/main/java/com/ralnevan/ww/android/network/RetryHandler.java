package com.ralnevan.ww.android.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a request that failed on the network, up to maxRetries times. An unknown host, an SSL
 * failure or a time-out is not retried.
 */
final class RetryHandler implements HttpRequestRetryHandler {
	private final int maxRetries;

	RetryHandler(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		if (executionCount > maxRetries) {
			return false;
		}
		if (exception instanceof UnknownHostException || exception instanceof SSLException
			|| (exception instanceof InterruptedIOException && !(exception instanceof NoHttpResponseException))) {
			return false;
		}
		return true;
	}
}
