/*
 * Holds one request's method, path, ordered query parameters, headers and optional body, and turns
 * them into an Apache request against a base URL in getUriRequest. The setters and the live
 * collections returned by the getters change the request in place until it is converted. The
 * object is Serializable. Because the body entity is transient, writeObject and readObject carry
 * it by hand as raw bytes plus its content type.
 */
package com.ralnevan.ww.android.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;

import com.ralnevan.global.android.util.Pair;
import com.ralnevan.ww.android.network.auth.FormBody;

public class HttpRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String DELETE = "DELETE";
	public static final String PUT = "PUT";

	/**
	 * Null means GET: getMethod reports it that way, and getUriRequest builds a GET for it.
	 */
	private String requestMethod;
	private String requestPath;
	/**
	 * A list rather than a map, so duplicate keys are allowed and insertion order is kept in the
	 * query string.
	 */
	private ArrayList<Pair<String, String>> queryParams;
	/**
	 * One value per header name; a null name or value throws, as ConcurrentHashMap forbids nulls.
	 */
	private ConcurrentHashMap<String, String> requestHeaders;
	private transient HttpEntity body;

	public HttpRequest() {
		super();
		queryParams = new ArrayList<Pair<String, String>>();
		requestHeaders = new ConcurrentHashMap<String, String>();
		requestPath = "";
	}

	/**
	 * Callers must have at least one parameter, because an empty builder would make
	 * deleteCharAt(-1) throw. For example, [("q","a b"),("n","1")] builds "q=a+b&n=1&" and the
	 * trailing '&' is then dropped. A null key or value fails inside URLEncoder.encode.
	 */
	private String buildQueryString() throws UnsupportedEncodingException {
		StringBuilder queryString = new StringBuilder();
		for (Pair<String, String> param : queryParams) {
			queryString.append(URLEncoder.encode(param.first, "UTF-8"));
			queryString.append("=");
			queryString.append(URLEncoder.encode(param.second, "UTF-8"));
			queryString.append("&");
		}
		queryString.deleteCharAt(queryString.length() - 1);
		return queryString.toString();
	}

	/**
	 * A null body leaves the request with no entity rather than an empty one.
	 */
	private static HttpEntityEnclosingRequestBase applyEntity(HttpEntityEnclosingRequestBase httpBase, HttpEntity body) {
		if (body != null) {
			httpBase.setEntity(body);
		}
		return httpBase;
	}

	/**
	 * Reads in the order writeObject writes: default fields, then the byte array (null when there
	 * was no body), then the content type ("" for none) only when bytes were present.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] bytes = (byte[]) in.readObject();
		if (bytes != null) {
			// The restored entity streams from the byte array, so it can be read once; its length
			// is left unset.
			body = new BasicHttpEntity();
			String contentType = in.readUTF();
			((BasicHttpEntity) body).setContentType(contentType.length() > 0 ? contentType : null);
			ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);
			((BasicHttpEntity) body).setContent(bIn);
			// Closing a ByteArrayInputStream has no effect, so the content stays readable.
			bIn.close();
		}
	}

	/**
	 * writeTo consumes the body, so a non-repeatable entity has been read out once serialization
	 * ends. Only the bytes and the content type survive; content encoding and chunking are not
	 * restored.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (body != null) {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			body.writeTo(bOut);
			out.writeObject(bOut.toByteArray());
			bOut.close();
			// writeUTF cannot take null, so an empty string marks a missing content type and
			// readObject maps it back to null.
			out.writeUTF(body.getContentType() == null ? "" : body.getContentType().getValue());
		}
		else {
			out.writeObject(null);
		}
	}
	
	public void addQueryParam(String key, String value) {
		queryParams.add(new Pair<String, String>(key, value));
	}

	public void clearHeaders() {
		requestHeaders.clear();
	}

	public void clearQueryParams() {
		queryParams.clear();
	}

	public HttpEntity getBody() {
		return body;
	}

	/**
	 * Returns the live map, so callers' changes go straight into the built request.
	 */
	public ConcurrentHashMap<String, String> getHeaders() {
		return requestHeaders;
	}

	public String getMethod() {
		return (requestMethod == null) ? GET : requestMethod;
	}

	public String getPath() {
		return requestPath;
	}

	public ArrayList<Pair<String, String>> getQueryParams() {
		return queryParams;
	}

	/**
	 * The URL is joined without adding slashes. Base "/api" plus path "/items" with ("id","7")
	 * gives "/api/items?id=7".
	 */
	public HttpUriRequest getUriRequest(String baseUrl) {
		HttpUriRequest request = null;
		StringBuffer fullUrl = new StringBuffer(baseUrl);
		fullUrl.append(requestPath);

		if (queryParams != null && queryParams.size() != 0) {
			fullUrl.append("?");
			try {
				fullUrl.append(buildQueryString());
			}
			catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Unsupported encoding used while encoding");
			}
		}

		// Method names match case-sensitively; anything other than POST, PUT or DELETE, or null,
		// becomes a GET. DELETE and GET never carry the body.
		if (POST.equals(requestMethod)) {
			request = applyEntity(new HttpPost(fullUrl.toString()), body);
		}
		else if (PUT.equals(requestMethod)) {
			request = applyEntity(new HttpPut(fullUrl.toString()), body);
		}
		else if (DELETE.equals(requestMethod)) {
			request = new HttpDelete(fullUrl.toString());
		}
		else {
			request = new HttpGet(fullUrl.toString());
		}

		if (requestHeaders.size() > 0) {
			for (Map.Entry<String, String> nvPair : requestHeaders.entrySet()) {
				// setHeader replaces any same-named header on the built request, so each name
				// appears once from this map.
				request.setHeader(nvPair.getKey(), nvPair.getValue());
			}
		}
		return request;
	}

	public void removeHeader(String name) {
		requestHeaders.remove(name);
	}

	public void setBody(FormBody formBody) {
		try {
			// Any encoding failure is rethrown unchecked, so callers see no checked exception.
			body = formBody.toEntity();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException("Used an unsupported enconding type in FormEntity");
		}
	}

	public void setBody(HttpEntity body) {
		this.body = body;
	}

	public void setHeader(String name, String value) {
		requestHeaders.put(name, value);
	}

	public void setMethod(String method) {
		requestMethod = method;
	}

	public void setPath(String url) {
		requestPath = url;
	}

}
