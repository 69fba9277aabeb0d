package com.ralnevan.global.android.util;

import android.util.Base64;

/**
 * Base64 without line breaks, so the result can follow a "data:" URL prefix.
 */
public final class Base64Encoder {
	private Base64Encoder() {
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
