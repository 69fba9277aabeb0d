/*
 * Builds one shared Apache HTTP client and runs each request on a background thread pool. The
 * constructor sets the connection limits, timeouts, HTTP 1.1, a default user agent and the http
 * and https schemes. It also adds a response interceptor that unwraps gzip bodies and a retry
 * handler. sendRequest turns an HttpRequest into a URI request against baseUrl, adds default
 * headers through addDefaultHeaders (which subclasses extend), and submits an AsyncRequestTask
 * that reports through the given AsyncResponseHandler. When a context is set, each submitted
 * Future is also recorded under that context.
 */
package com.ralnevan.ww.android.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

import com.ralnevan.global.android.util.Logger;

public class AsyncHttpClient {
	/**
	 * Sent as the Accept header by addDefaultHeaders.
	 */
	private final String contentType = "application/json";
	/**
	 * Prefixed to every request path by plain concatenation, so with the default empty value each
	 * path must already be a full URL.
	 */
	private String baseUrl = "";
	private final boolean redirectsEnabled = false;
	/**
	 * Read only while the constructor builds the connection parameters, so changing it afterwards
	 * has no effect.
	 */
	private int maxConnectionsPerRoute = 10;

	/**
	 * Passed to RetryHandler once in the constructor.
	 */
	private int maxRetries = 5;
	
	// used for connection, socket and connection manager timeouts
	private int timeoutMillis = 10000;

	// The client to use for issuing requests.
	private final DefaultHttpClient httpClient;
	/**
	 * One context is shared by all concurrent requests; the SyncBasicHttpContext wrapper
	 * synchronizes access to its attributes.
	 */
	private final HttpContext httpContext;
	/**
	 * Replaceable through setThreadPool; only requests submitted after the swap use the new pool.
	 */
	private ThreadPoolExecutor threadPool;
	/**
	 * Weak keys let an unreachable Context drop its whole list, and each Future is held weakly so
	 * tracking alone never keeps a finished task alive.
	 */
	private final Map<Context, List<WeakReference<Future<?>>>> requestsByContext;

	// Context to launch the request with. Used to determine if request can be safely dismissed later on
	private Context context;

	public AsyncHttpClient() {
		BasicHttpParams params = new BasicHttpParams();

		// Here the shared timeout limits how long a request waits for a pooled connection; the two
		// lines below reuse it for socket reads and for connecting.
		ConnManagerParams.setTimeout(params, this.timeoutMillis);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(this.maxConnectionsPerRoute));
		// The total cap (10) equals the per-route cap (10), so one host can take the whole pool.
		ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_CONNECTIONS);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, DEFAULT_SOCKET_BUFFER_SIZE);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, String.format(USER_AGENT, VERSION));

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

		this.httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		this.httpClient = new DefaultHttpClient(cm, params);
		
		// If any Content-Encoding element is named gzip (case-insensitive), the entity is wrapped
		// so that callers read decompressed bytes. For example, "Content-Encoding: gzip" swaps in
		// GzipDecompressingEntity. Bodies without that header, or with no entity, pass through
		// unchanged.
		this.httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public final void process(final HttpResponse response, final HttpContext context) {	
				HttpEntity entity = response.getEntity();
				Header contentEncoding = (entity == null) ? null : entity.getContentEncoding();
				Logger.reset();
								
				if (contentEncoding != null) {
					HeaderElement[] codecs = contentEncoding.getElements();
					for (HeaderElement codec : codecs) {
						if (codec.getName().equalsIgnoreCase("gzip")) {
							response.setEntity(new GzipDecompressingEntity(response.getEntity()));
							// Stops at the first gzip element so the body is never wrapped twice.
							return;
						}
					}
				}
			}
		});

		this.httpClient.setHttpRequestRetryHandler(new RetryHandler(maxRetries));

		// The cast relies on newCachedThreadPool returning a ThreadPoolExecutor, which grows
		// threads on demand.
		this.threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		this.requestsByContext = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
	}

	public final String getBaseUrl() {
		return baseUrl;
	}


	/**
	 * Sends request to the server
	 * 
	 * @param request
	 *            the request to send
	 * @param responseHandler
	 *            the handler to potentially process the response
	 */
	public void sendRequest(HttpRequest request, AsyncResponseHandler responseHandler) {
		// HttpRequest joins baseUrl, the path and the encoded query, and copies its own headers
		// onto the result.
		HttpUriRequest uriRequest = request.getUriRequest(baseUrl);
		
		// Dispatched virtually, so a subclass override adds its headers after the request's own
		// headers are in place.
		addDefaultHeaders(uriRequest);

		// Returns at once; the outcome reaches the caller only through responseHandler callbacks.
		final Future<?> fut = threadPool.submit(new AsyncRequestTask(this.httpClient, this.httpContext, uriRequest, responseHandler, request));

		// Futures are tracked only while a context is set; otherwise nothing is recorded.
		if (this.context != null) {
			List<WeakReference<Future<?>>> requestList = this.requestsByContext.get(this.context);
			if (requestList == null) {
				requestList = new LinkedList<WeakReference<Future<?>>>();
				this.requestsByContext.put(this.context, requestList);
			}
			requestList.add(new WeakReference<Future<?>>(fut));
		}
	}

	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public final void setThreadPool(ThreadPoolExecutor threadPool) {
		this.threadPool = threadPool;
	}

	/**
	 * Package-private so a subclass in the same package can extend it; addHeader appends, so an
	 * Accept header already set on the HttpRequest stays alongside this one.
	 */
	void addDefaultHeaders(HttpUriRequest request) {
		request.addHeader("Accept", contentType);
		request.addHeader("Accept-Encoding", "gzip");
	}
	
	public final void setUserAgent(String userAgent) {
		// Writes into the client's live parameters, replacing the default user agent for all later
		// requests.
		HttpProtocolParams.setUserAgent(this.httpClient.getParams(), userAgent);
	}

	/**
	 * Exposes a gzip body as plain content by decompressing on read.
	 */
	private static final class GzipDecompressingEntity extends HttpEntityWrapper {
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public final InputStream getContent() throws IOException {
			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();
			// Every call wraps a fresh stream from the wrapped entity, so repeat reads work only
			// if that entity is repeatable.
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public final long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}
	}

	/**
	 * These constants are read in the constructor.
	 */
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	private static final String VERSION = "1.3.1";
	private static final String USER_AGENT = "android-async-http/%s (http://loopj.com/android-async-http)";


}
