/*
 * Works out the app's distribution name and caches it in a static field. It tries, in turn, an
 * asset file, the presence of a messaging class on the classpath, and a fixed default. The Context
 * overload fills the cache; the no-argument overload only reads it.
 */
package com.ralnevan.android.ads.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Distribution {

    /**
     * Shared by both overloads. Once the Context overload sets it, it is never cleared, so later
     * calls skip all three lookups.
     */
    private static String distributionName;
    private static final String TAG = Distribution.class.getSimpleName();
    private static final String DISTRIBUTION_FILE = "distribution_name";
    private static final String AMAZON_ADM_CLASS = "com.amazon.device.messaging.ADM";
    public static final String AMAZON_DISTRIBUTION_NAME = "amazon";
    public static final String SAMSUNG_DISTRIBUTION_NAME = "mobagegamehub-gs2";
    public static final String DEFAULT_DISTRIBUTION_NAME = "native_default_distribution";

    /**
     * Returns cached distribution
     * @return cached distribution value
     */
    public static String getDistribution(){
        // Returns null until getDistribution(Context) has run at least once.
        return distributionName;
    }
    /**
     * Returns distribution name. It is retrieved from asset called
     * distribution_name if present. If not present and amazon SDK is on
     * classpath, then "amazon" will be returned.
     * The default distribution name is returned otherwise.
     *
     * @return distribution name
     */
    public static String getDistribution(Context context) {
        if (distributionName == null) {
            AssetManager assets = context.getResources().getAssets();

            try {
                InputStream is = assets.open(DISTRIBUTION_FILE);
                InputStreamReader isr = new InputStreamReader(is);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(isr);
                String line = reader.readLine();
                // Lines are joined with no separator, so a file holding "a" and "b" on two lines
                // yields "ab".
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                // An asset that exists but is empty yields an empty string, not null. The
                // classpath check and the default below are then skipped, and "" is cached.
                distributionName = sb.toString();
                reader.close();
            } catch (IOException e) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralInfo, TAG, "There is not " + DISTRIBUTION_FILE);
            }
        }

        if (distributionName == null) {
            try {
                // Only the class's presence matters; a successful lookup is enough to choose the
                // Amazon name.
                Class.forName(AMAZON_ADM_CLASS);
                distributionName = AMAZON_DISTRIBUTION_NAME;
            } catch (ClassNotFoundException e) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralInfo, TAG, "There is not " + AMAZON_ADM_CLASS);
            }
        }

        if (distributionName == null) {
            distributionName = DEFAULT_DISTRIBUTION_NAME;
        }

        // Logged on every call, including when the cached value is returned.
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralInfo, TAG, "distribution: " + distributionName);
        return distributionName;
    }

}
