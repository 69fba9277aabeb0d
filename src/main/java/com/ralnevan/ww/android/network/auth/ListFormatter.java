package com.ralnevan.ww.android.network.auth;

import java.util.List;

/**
 * Formats a list as a request parameter value.
 */
public final class ListFormatter {
	private ListFormatter() {
	}

	/**
	 * The items joined with commas, e.g. "id,name".
	 */
	public static String format(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(item);
		}
		return sb.toString();
	}
}
