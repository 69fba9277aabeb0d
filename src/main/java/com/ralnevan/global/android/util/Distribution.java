/*
 * Works out this build's distribution name once and caches it in a static field. It first reads
 * the "distribution_name" asset, then checks whether a particular messaging class is present, then
 * falls back to a fixed default. getDistributionName returns null until loadDistributionName has
 * run.
 */
package com.ralnevan.global.android.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Distribution {
	private static final String TAG = Distribution.class.getSimpleName();
	private static String distributionName;

	public static String getDistributionName() {
		return distributionName;
	}

	public static String loadDistributionName(Context context) {
		// The asset is read only while nothing is cached. Later calls skip straight to logging the
		// cached value.
		if (distributionName == null) {
			AssetManager assetManager = context.getResources().getAssets();

			try {
				InputStream distributionInputStream = assetManager
						.open("distribution_name");

				InputStreamReader inputStreamReader = new InputStreamReader(
						distributionInputStream);
				StringBuilder sb = new StringBuilder();
				String line;
				BufferedReader br = new BufferedReader(inputStreamReader);

				line = br.readLine();
				// Lines are joined with no separator, so "ab" and "cd" on two lines give "abcd".
				// An empty file gives "", which is non-null and so skips both fallbacks.
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				br.close();

				distributionName = sb.toString();
			} catch (IOException e) {
				// A missing asset leaves the name null, so the class check runs next.
				Logger.info(TAG, "There is not distribution_name");
			}
		}

		if (distributionName == null) {
			try {
				// This only tests whether the class can be loaded on this device.
				Class.forName("com.amazon.device.messaging.ADM");
				distributionName = "amazon";
			} catch (ClassNotFoundException e) {
				Logger.info(TAG, "There is not com.amazon.device.messaging.ADM");
			}
		}

		if (distributionName == null) {
			distributionName = "native_default_distribution";
		}

		Logger.info(TAG, "distribution: " + distributionName);

		return distributionName;
	}
}
