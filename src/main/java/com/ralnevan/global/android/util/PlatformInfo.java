/*
 * Holds a settable platform label, which is empty until set, and builds an "Android/" release
 * string.
 */
package com.ralnevan.global.android.util;

import android.os.Build;

public final class PlatformInfo {
	private static String platform = "";

	public static String getPlatform() {
		return platform;
	}
	
	public static void setPlatform(String p) {
		platform = p;
	}
	
	public static String getPlatformString() {
		return "Android/"+Build.VERSION.RELEASE;
	}
}
