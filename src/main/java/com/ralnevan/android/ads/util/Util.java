package com.ralnevan.android.ads.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;

import java.util.Locale;

/**
 * Class to fetch different values from resources. If the partner uses Amazon distribution the name of the resource will be changed.
 */
public abstract class Util {
    
    /**
     * Overwritten on every getId call.
     */
    private static String distributionName;
    private static final String TAG = "Util";
    private static final String AMAZON_ADM_CLASS = "com.amazon.device.messaging.ADM";
    public static final String AMAZON_DISTRIBUTION_NAME = "amazon";
    public static final String DEFAULT_DISTRIBUTION_NAME = "native_default_distribution";
    
    /**
     * Check if the app is uploaded in Amazon or not.
     */
    private static boolean checkIfAmazon(Context context){
        // Runs on every resource lookup. After the first call, Distribution answers from its
        // cache.
        distributionName = Distribution.getDistribution(context);
        return AMAZON_DISTRIBUTION_NAME.equals(distributionName);
    }
    
    /**
     * Get the version of the app.
     */
    public static String getAppVersion(Context context) {
        // Stays "" when the package cannot be found.
        String appVersion = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, "Package not found: " + context.getPackageName(), e);
        }
        return appVersion;
    }
 
    /**
     * @param name The tag name to find.
     * @param defaultValue The default value to retrieve.
     * @return The boolean value of the tag. If not found or an error occurred, then return
     * the default value.
     */
    public static boolean getBool(Context context, String name, boolean defaultValue) {
        // Goes through getId, so Amazon builds also read the prefixed bool name.
        int resId = getId(context, name, "bool");
        if (resId != 0) {
            return context.getResources().getBoolean(resId);
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Retrieve the resource id of the value param. If the app uses Amzon distribution
     * the value will be changed.
     * @return Return the resource ID of the param.
     */
    public static int getId(Context context, String value) {
        // Resource type defaults to "string".
        return getId(context, value, "string");
    }
    
    /**
     * Retrieve the resource id of the value param. If the app uses Amzon distribution
     * the value will be changed.
     * @return Return the resource ID of the param.
     */
    public static int getId(Context context, String value, String type) {
        
        String nameToLookFor = value;
        // Amazon builds look up "AMZ" + value only, with no fallback to the plain name. For
        // example, "appKey" becomes "AMZappKey".
        if(checkIfAmazon(context)){
            StringBuffer modifiedName = new StringBuffer("AMZ");
            modifiedName.append(value);
            nameToLookFor = modifiedName.toString();
        }
      
        // The fully qualified form "package:type/name" lets getIdentifier run with null type and
        // package, e.g. "com.example.game:string/AMZappKey".
        String format = String.format(Locale.getDefault(), "%s:%s/%s", context.getPackageName(), type, nameToLookFor);
        // getIdentifier returns 0 when the name is absent. Every caller here treats 0 as "not
        // found".
        int resId = context.getResources().getIdentifier(format, null, null);
        if (resId == 0) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, "ATL: Resource not found " + nameToLookFor);
        }
        
        return resId;
    }
    
    /**
     * @param context Activity context
     * @param name string name
     * @return integer value of the string
     */
    public static Integer getInt(Context context, String name) {
        // Null comes back both for a missing resource and for text parseInt rejects, e.g. "12a" or
        // " 12" with a leading space.
        String stringValue = getString(context, name);
        if (stringValue != null) {
            try {
                return Integer.parseInt(stringValue);
            } catch (NumberFormatException e) {
                // ignore
            }

        }
        return null;
    }
    
    /**
     * Return the string in the value param from the xml file.
     * @return Return the string from the XML file.
     */
    public static String getString(Context context, String key) {
        // A missing resource yields null rather than an exception.
        int resId = getId(context, key);
        if (resId != 0) {
            return context.getString(resId);
        }
        
        return null;
    }
    
    /**
     * Method to obfuscate the parameter given. The obfuscate value will keep the
     * last 25% of the input string.
     * EX:Input 123456789
     * Output: *******89
     */
    public String semiDesensitize(String value) {
        if (value != null) {
            // Keeps floor(25%) of the length. 9 chars keep 2, and 3 chars keep 0, so the whole
            // value is masked.
            int numberToDesensitize = (int) (value.length() * .25);
            value = semiDesensitize(value, numberToDesensitize);
        }
        return value;
    }
    
    /**
     * Method to obfuscate the parameter given. The obfuscate value will keep the
     * last numberToDesensitize characters of the input.
     * @param numberToDesensitize Number of the string to keep in the return value.
     */
    public String semiDesensitize(String value, int numberToDesensitize) {
        // Null and empty input are returned unchanged.
        if (value != null && value.length() > 0) {
            // Clamps the kept count to [0, length]. A count above the length keeps the whole value
            // unmasked.
            if (numberToDesensitize < 0) {
                numberToDesensitize = 0;
            }
            if (numberToDesensitize > value.length()) {
                numberToDesensitize = value.length();
            }
            StringBuffer result = new StringBuffer(value.length());

            // Emits length - numberToDesensitize stars. For length 9 and count 2 that is 7 stars,
            // then the last 2 chars.
            for (int i = value.length() - numberToDesensitize - 1; i >= 0; i--) {
                result.append('*');
            }
            result.append(value, value.length() - numberToDesensitize, value.length());
            value = result.toString();
        }
        return value;
    }
}
