/*
 * Keeps, per app package, the install referrer, counts of app launches and install intents
 * received, and a JSON object of per-notifier key/value maps, loaded from and written to private
 * SharedPreferences. load builds one instance per preferences name, fills it from the stored keys
 * and caches it statically, so every later load in the process returns that same object without
 * rereading storage. Callers change values through the chaining setters and counters, which touch
 * memory only; nothing is stored until save commits all four keys together. Custom values are
 * nested as notifier, then key, then value inside mCustomData, which is stored as one JSON string.
 */
package com.ralnevan.android.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds install-referrer data, launch and install-intent counters, and per-notifier custom JSON
 * for one package, persisted in SharedPreferences named "com.ralnevan.ads." plus the package name.
 */
public class AtlData
{
	private static final String TAG = "AtlData";
	private static final String PREFS_PACKAGE_PREFIX = "com.ralnevan.ads.";
	private static final String KEY_NUMBER_OF_APP_LAUNCHES = "num_app_launches";
	private static final String KEY_INSTALL_REFERRER = "install_referrer";
	private static final String KEY_INSTALL_INTENTS_RECEIVED = "install_intents_received";
	private static final String KEY_CUSTOM_DATA = "custom_data";
	
	/**
	 * Values used when a key has never been saved; they also seed the fields of a fresh instance
	 * before load overwrites them.
	 */
	private static String DEFAULT_INSTALL_REFERRER = "";
	private static int DEFAULT_NUM_INSTALL_INTENTS_RECEIVED = 0;
	private static int DEFAULT_NUMBER_OF_APP_LAUNCHES = 0;
	
	private String mRawInstallReferrer = DEFAULT_INSTALL_REFERRER;
	private int mNumInstallIntentsReceived = DEFAULT_NUM_INSTALL_INTENTS_RECEIVED;
	private int mNumAppLaunches = DEFAULT_NUMBER_OF_APP_LAUNCHES;
	/**
	 * Top level maps each notifier name to its own JSONObject of custom values, so one notifier's
	 * keys never collide with another's.
	 */
	private JSONObject mCustomData = new JSONObject();
	/**
	 * Static and shared by all instances: maps a preferences name to the single instance built for
	 * it, and entries are never removed.
	 */
	private static HashMap<String,AtlData> mAtlDataCache = new HashMap<String, AtlData>();
	
	private AtlData()
	{
	}
	
	/**
	 * Returns the notifier's stored object itself when present, so puts into it change mCustomData
	 * directly; when the notifier is missing or its value isn't a JSON object, getJSONObject
	 * throws and a new empty object is returned, which is not stored until setCustomData puts it.
	 */
	private JSONObject getCustomData(String notifier)
	{
		JSONObject moduleData = null;
		try {
			moduleData = mCustomData.getJSONObject(notifier);
			AtlLogImpl.getInstance().atld(TAG, "Returning stored data object for " + notifier);
		} catch (JSONException e) {
			moduleData = new JSONObject();
			AtlLogImpl.getInstance().atld(TAG, "Returning fresh data object for " + notifier);
		}
		
		return moduleData;
	}

	public static synchronized AtlData load(Context context)
	{
		String prefsName = PREFS_PACKAGE_PREFIX+context.getPackageName();
	
		// A cache hit skips SharedPreferences entirely, so values written to storage by other code
		// after the first load aren't seen here.
		AtlData instance = mAtlDataCache.get(prefsName);
		if(instance != null)
		{
			AtlLogImpl.getInstance().log(MessageType.GeneralInfo, TAG, "Return cached data for " + prefsName);
		}
		else
		{
			SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
			AtlLogImpl.getInstance().log(MessageType.GeneralInfo, TAG, "Load data for " + prefsName);
			
			// Each setter returns this, letting the four stored keys fill one new instance in a
			// chain; a missing custom_data key gives null, which setCustomDataObject turns into an
			// empty object.
			instance = new AtlData()
				.setRawInstallReferrer(prefs.getString(KEY_INSTALL_REFERRER, DEFAULT_INSTALL_REFERRER))
				.setNumberOfInstallIntentsReceived(prefs.getInt(KEY_INSTALL_INTENTS_RECEIVED, DEFAULT_NUM_INSTALL_INTENTS_RECEIVED))
				.setNumberOfAppLaunches(prefs.getInt(KEY_NUMBER_OF_APP_LAUNCHES, DEFAULT_NUMBER_OF_APP_LAUNCHES))
				.setCustomDataObject(prefs.getString(KEY_CUSTOM_DATA, null));
			
			mAtlDataCache.put(prefsName, instance);

			reportData("Loaded data:",instance);
		}
		
		return instance;
	}
	
	/**
	 * Synchronized on the class, like load; every line goes through atld, so it prints nothing
	 * while AtlLogImpl debug output is off.
	 */
	private static synchronized void reportData(String status, AtlData o)
	{
		AtlLogImpl.getInstance().atld(TAG, status);
		AtlLogImpl.getInstance().atld(TAG, "   [install_referrer] = "+o.getRawInstallReferrer());
		AtlLogImpl.getInstance().atld(TAG, "   [install_referrer decoded] = "+o.getDecodedInstallReferrer());
		AtlLogImpl.getInstance().atld(TAG, "   [install_intents_received] = "+o.getNumberOfInstallIntentsReceived());
		AtlLogImpl.getInstance().atld(TAG, "   [num_app_launches] = "+o.getNumberOfAppLaunches());

		JSONObject customData = o.mCustomData;
		JSONArray arr = customData.names();
		if(arr != null)
		{
			// Walks the notifier names from last to first; a name whose value isn't a JSON object
			// keeps value as "(bad data)" and is still logged.
			for(int x=arr.length()-1;x>=0;--x)
			{
				String key = "?";
				String value = "(bad data)";
				try
				{
					key = arr.getString(x);
					JSONObject dataItem = customData.getJSONObject(key);
					value = dataItem.toString();
				} catch(JSONException e) {}
				AtlLogImpl.getInstance().atld(TAG, "   [custom_data:"+key+"] = "+value);
			}
		}
	}
	
	/**
	 * Replaces any earlier object stored under notifier; a JSONException from put is logged and
	 * the call still returns this.
	 */
	private AtlData setCustomData(String notifier,JSONObject data)
	{
		try {
			mCustomData.put(notifier, data);
		} catch (JSONException e)
		{
			AtlLogImpl.getInstance().log(MessageType.GeneralError, TAG, "Error setting custom data for "+notifier, e);
		}
		return this;
	}
	
	/**
	 * Read-modify-write of one notifier's map under the instance lock: fetch or create the map,
	 * put the key, then store the map back so a newly created map becomes part of mCustomData.
	 */
	private synchronized void setCustomDataItem(String notifier,String key,Object value)
	{
		try {
			JSONObject moduleData = getCustomData(notifier);
			
			// Overwrite the existing key with the new value (if any)
			moduleData.put(key, value);
			
			setCustomData(notifier, moduleData);
		} catch (JSONException e) {
			AtlLogImpl.getInstance().log(MessageType.GeneralError, TAG, "Unable to set " + key + " in custom data " + notifier, e);
		}
	}

	/**
	 * Parses the stored JSON text into the custom data object; invalid data is ignored
	 * @param jsonData JSON text, or null for an empty object
	 * @return same object (for chaining)
	 */
	private synchronized AtlData setCustomDataObject(String jsonData)
	{
		try
		{
			// On a parse failure the assignment doesn't happen and mCustomData keeps its previous
			// object, which is the empty one from the field initializer when called from load.
			mCustomData = (jsonData==null)?(new JSONObject()):(new JSONObject(jsonData));
		} catch(JSONException e) {
			AtlLogImpl.getInstance().log(MessageType.GeneralError, TAG, "Ignoring invalid custom JSON data", e);
		}

		return this;
	}

	// -----------------------------------------------------------------
	// Custom data setters and getters
	// -----------------------------------------------------------------
	public synchronized boolean getCustomBoolean(String notifier,String key, boolean defaultValue)
	{
		// Each custom getter reads through getCustomData, so an unknown notifier or key yields
		// defaultValue, and a read never stores a new map.
		JSONObject custom = getCustomData(notifier);
		
		return custom.optBoolean(key, defaultValue);
	}

	public synchronized double getCustomDouble(String notifier,String key, double defaultValue)
	{
		JSONObject custom = getCustomData(notifier);
		
		return custom.optDouble(key, defaultValue);
	}

	public synchronized int getCustomInt(String notifier,String key, int defaultValue)
	{
		JSONObject custom = getCustomData(notifier);
		
		// optInt coerces what it can, so a stored 3.7 gives 3, while a value that can't be read as
		// a number gives defaultValue.
		return custom.optInt(key, defaultValue);
	}

	public synchronized long getCustomLong(String notifier,String key, long defaultValue)
	{
		JSONObject custom = getCustomData(notifier);
		
		return custom.optLong(key, defaultValue);
	}

	public synchronized String getCustomString(String notifier,String key, String defaultValue)
	{
		JSONObject custom = getCustomData(notifier);
		
		return custom.optString(key, defaultValue);
	}

	// -----------------------------------------------------------------
	// Getters and setters
	// -----------------------------------------------------------------

	/**
	 * 
	 * @return The install referrer, decoded from URL encoded format
	 */
	public String getDecodedInstallReferrer()
	{
		// Turns %xx escapes into characters and '+' into a space, so "utm_source%3Dad+1" gives
		// "utm_source=ad 1". A malformed escape such as "%zz" leaves the referrer as received.
		try {
			return URLDecoder.decode(mRawInstallReferrer);
		} catch (IllegalArgumentException e) {
			return mRawInstallReferrer;
		}
	}

	public int getNumberOfAppLaunches()
	{
		return mNumAppLaunches;
	}
	
	public int getNumberOfInstallIntentsReceived()
	{
		return mNumInstallIntentsReceived;
	}
	
	public String getRawInstallReferrer()
	{
		return mRawInstallReferrer;
	}

	public boolean isFirstAppLaunch()
	{
		// True for zero or any negative count, e.g. when the launch counter has not yet been
		// incremented.
		return (getNumberOfAppLaunches() < 1);
	}

	public synchronized void save(Context context)
	{
		String prefsName = PREFS_PACKAGE_PREFIX+context.getPackageName();
	
		AtlLogImpl.getInstance().log(MessageType.GeneralInfo, TAG, "Save data for " + prefsName);
		reportData("Saving data:",this);
		
		// Same MODE_PRIVATE preferences name that load reads, so a later load in a new process
		// picks these values up.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_PACKAGE_PREFIX+context.getPackageName(),Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit()
			.putString(KEY_INSTALL_REFERRER, mRawInstallReferrer)
			.putInt(KEY_INSTALL_INTENTS_RECEIVED, mNumInstallIntentsReceived)
			.putInt(KEY_NUMBER_OF_APP_LAUNCHES, mNumAppLaunches)
			.putString(KEY_CUSTOM_DATA, mCustomData.toString());
		
		// commit writes synchronously on the calling thread; the custom data goes out as one JSON
		// string that setCustomDataObject parses again on load.
		edit.commit();
	}
	
	/**
	 * Not synchronized itself; setCustomDataItem takes the instance lock, and the boolean is boxed
	 * into the notifier's JSON map.
	 */
	public AtlData setCustomBoolean(String notifier,String key,boolean value)
	{
		setCustomDataItem(notifier,key,value);
		
		return this;
	}
	
	public AtlData setCustomDouble(String notifier,String key,double value)
	{
		setCustomDataItem(notifier,key,value);
		
		return this;
	}
	
	public AtlData setCustomInt(String notifier,String key,int value)
	{
		setCustomDataItem(notifier,key,value);
		
		return this;
	}
	
	public AtlData setCustomLong(String notifier,String key,long value)
	{
		setCustomDataItem(notifier,key,value);
		
		return this;
	}
	
	public AtlData setCustomString(String notifier,String key,String value)
	{
		setCustomDataItem(notifier,key,value);
		
		return this;
	}
	
	public synchronized AtlData incNumberOfAppLaunches(int adding)
	{
		// adding may be negative; the int sum wraps on overflow, e.g. Integer.MAX_VALUE plus 1
		// gives Integer.MIN_VALUE.
		AtlLogImpl.getInstance().log(MessageType.GeneralDebug, TAG, "Increment number of app launches by "+adding+" (from "+mNumAppLaunches+" to "+(mNumAppLaunches+adding)+")");
		mNumAppLaunches+=adding;
		
		return this;
	}

	public synchronized AtlData setNumberOfAppLaunches(int numAppLaunches)
	{
		AtlLogImpl.getInstance().log(MessageType.GeneralDebug, TAG, "Set number of app launches: "+numAppLaunches);
		mNumAppLaunches = numAppLaunches;
		
		return this;
	}
	
	public synchronized AtlData incNumberOfInstallIntentsReceived(int adding)
	{
		AtlLogImpl.getInstance().log(MessageType.GeneralDebug, TAG, "Increment number of install intents received by "+adding+" (from "+mNumInstallIntentsReceived+" to "+(mNumInstallIntentsReceived+adding)+")");
		mNumInstallIntentsReceived+=adding;
		
		return this;
	}
	
	public synchronized AtlData setNumberOfInstallIntentsReceived(int numIntents)
	{
		AtlLogImpl.getInstance().log(MessageType.GeneralDebug, TAG, "Set number of install intents received: "+numIntents);
		mNumInstallIntentsReceived = numIntents;
		
		return this;
	}
	
	/**
	 * Stores the referrer as received (still URL encoded); null is ignored
	 */
	public synchronized AtlData setRawInstallReferrer(String referrer)
	{
		// A null referrer keeps the current value and logs a warning, which AtlLogImpl prints even
		// when logging is disabled.
		if(referrer==null)
		{
			AtlLogImpl.getInstance().log(MessageType.GeneralWarning, TAG, "Ignore setting null raw install referrer.");
		}
		else
		{
			AtlLogImpl.getInstance().log(MessageType.GeneralDebug, TAG, "Set raw install referrer: "+referrer);
			mRawInstallReferrer = referrer;
		}
		
		return this;
	}
}
