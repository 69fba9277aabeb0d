/*
 * Merges the oauth_* parameters, the caller's params and the URL's decoded query, then encodes,
 * sorts and joins them into the base string with the upper-case method and the normalized URL
 * without its query. The key is the encoded consumer secret and token secret joined by '&'.
 * Credentials are read on every call, so changes show in the next header.
 */
package com.ralnevan.ww.android.network.auth;

import com.ralnevan.global.android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Builds the OAuth 1.0 Authorization header (HMAC-SHA1) of a request from the consumer key and
 * secret and the player's token and token secret.
 */
public class OAuthSigner {
	/**
	 * The nonce is 64 random bits as unsigned hex, so up to 16 digits.
	 */
	private static final SecureRandom random = new SecureRandom();
	private final OAuthCredentials credentials;

	public OAuthSigner(OAuthCredentials credentials) {
		this.credentials = credentials;
	}

	/**
	 * Signs method, URL (its query string included) and the form parameters given, with a fresh
	 * nonce and the current time.
	 */
	public String getAuthorizationHeader(String method, String url, List<Pair<String, String>> params) {
		return getAuthorizationHeader(method, url, params, Long.toHexString(random.nextLong()),
			Long.toString(System.currentTimeMillis() / 1000));
	}

	/**
	 * Same inputs and credentials give the same header, since nonce and timestamp are passed in.
	 */
	public String getAuthorizationHeader(String method, String url, List<Pair<String, String>> params,
			String nonce, String timestamp) {
		List<Pair<String, String>> oauth = new ArrayList<Pair<String, String>>();
		oauth.add(new Pair<String, String>("oauth_consumer_key", value(credentials.getConsumerKey())));
		oauth.add(new Pair<String, String>("oauth_nonce", nonce));
		oauth.add(new Pair<String, String>("oauth_signature_method", "HMAC-SHA1"));
		oauth.add(new Pair<String, String>("oauth_timestamp", timestamp));
		String token = credentials.getToken();
		// Left out when null or empty, as before a login; the token secret still goes into the
		// key, as an empty string if null.
		if (token != null && token.length() > 0) {
			oauth.add(new Pair<String, String>("oauth_token", token));
		}
		oauth.add(new Pair<String, String>("oauth_version", "1.0"));

		List<Pair<String, String>> all = new ArrayList<Pair<String, String>>(oauth);
		all.addAll(params);
		String baseUrl = url;
		int query = url.indexOf('?');
		if (query >= 0) {
			baseUrl = url.substring(0, query);
			// Empty segments are skipped; names and values are decoded because normalizeParams
			// encodes them again, e.g. "a=%20&b&&=x" adds (a," "), (b,"") and ("",x).
			for (String pair : url.substring(query + 1).split("&")) {
				if (pair.length() > 0) {
					int eq = pair.indexOf('=');
					all.add(new Pair<String, String>(decode(eq < 0 ? pair : pair.substring(0, eq)),
						eq < 0 ? "" : decode(pair.substring(eq + 1))));
				}
			}
		}

		// With no token secret the key ends in '&', e.g. "secret&".
		String key = encode(value(credentials.getConsumerSecret())) + "&" + encode(value(credentials.getTokenSecret()));
		String signature = HashUtil.hmacSha1(key, method.toUpperCase(Locale.US) + "&" + encode(normalizeUrl(baseUrl)) + "&"
			+ encode(normalizeParams(all)));

		StringBuilder header = new StringBuilder("OAuth ");
		for (Pair<String, String> p : oauth) {
			header.append(p.first).append("=\"").append(encode(p.second)).append("\", ");
		}
		// The Base64 signature can hold '+', '/' and '=', which are encoded as %2B, %2F and %3D.
		header.append("oauth_signature=\"").append(encode(signature)).append('"');
		return header.toString();
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	/** Scheme and host in lower case, default ports dropped. */
	private static String normalizeUrl(String url) {
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', schemeEnd + 3);
		String scheme = url.substring(0, schemeEnd).toLowerCase(Locale.US);
		String authority = (pathStart < 0 ? url.substring(schemeEnd + 3) : url.substring(schemeEnd + 3, pathStart))
			.toLowerCase(Locale.US);
		String path = pathStart < 0 ? "/" : url.substring(pathStart);
		if (("http".equals(scheme) && authority.endsWith(":80")) || ("https".equals(scheme) && authority.endsWith(":443"))) {
			authority = authority.substring(0, authority.lastIndexOf(':'));
		}
		return scheme + "://" + authority + path;
	}

	/** Encoded names and values, sorted by name then value, joined as name=value pairs with '&'. */
	private static String normalizeParams(List<Pair<String, String>> params) {
		List<String[]> encoded = new ArrayList<String[]>();
		for (Pair<String, String> p : params) {
			encoded.add(new String[] { encode(p.first), encode(value(p.second)) });
		}
		// Compares encoded strings by char value, breaking name ties by value, so a=2&a=1 becomes
		// a=1&a=2.
		Collections.sort(encoded, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				int c = a[0].compareTo(b[0]);
				return c != 0 ? c : a[1].compareTo(b[1]);
			}
		});
		StringBuilder sb = new StringBuilder();
		for (String[] p : encoded) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(p[0]).append('=').append(p[1]);
		}
		return sb.toString();
	}

	/** RFC 3986 percent-encoding, as OAuth 1.0 asks. */
	static String encode(String s) {
		try {
			// URLEncoder gives '+' for space, keeps '*' and encodes '~'; the replacements fix
			// these, and since a literal '+' is already %2B only spaces change: "a b*~" gives
			// "a%20b%2A~".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String decode(String s) {
		try {
			// Turns '+' into a space, so a query value "a+b" is signed as "a%20b".
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
