package com.ralnevan.global.android.data.tunnel;

import com.ralnevan.global.android.data.TunnelTransmittable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "Factory_delayed" call strings passed through the tunnel and
 * converts key/value array pairs to and from maps.
 */
public final class TunnelJson {

	/**
	 * Builds type + "Factory_delayed({...})": type "Error" with map {code=5} gives
	 * ErrorFactory_delayed({"code":"5"}). Entries follow the map's iteration order, and an empty
	 * map gives ErrorFactory_delayed({}).
	 */
	public static String toTunnelCall(String type,
			Map<String, Object> objectMap) {
		String json = type + "Factory_delayed({";

		boolean firstDone = false;

		Iterator<Entry<String, Object>> it = objectMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Object> entry = it.next();
			if (!firstDone) {
				firstDone = true;
			} else {
				json += ",";
			}
			json += JSONObject.quote(entry.getKey()) + ":";
			// Any other value is sent quoted as a string, so numbers arrive as text and a null
			// value as "".
			if(entry.getValue() instanceof TunnelTransmittable){
				// Transmit per its own rules
				json += ((TunnelTransmittable) entry.getValue()).toJsonStringForTunnel();
			} else if (entry.getValue() instanceof JSONArray) {
				// Do not quote JSONArrays, they are already valid JSON
				json += entry.getValue().toString();
			} else {
				// Describe everything else as a string
				json += JSONObject.quote(entry.getValue() == null ? null
						: entry.getValue().toString());
			}
		}
		json += "})";
		return json;
	}
	
	/**
	 * Here values keep their JSON types, since the whole object is serialized as is.
	 */
	public static String toTunnelCallFromJson(String type, JSONObject data) {
		return type + "Factory_delayed(" + data.toString() + ")";	
	}
	
	
	/**
	 * Convenience method to pull down a pair of arrays into a Hashmap
	 * @param outerObject JSONObject the object that contains the arrays
	 * @param keyKey String the key of the array that holds the keys of the pairs
	 * @param valueKey String the key of the array that holds the values of the pairs
	 * @return Map<String, String> the key value pairs contained in the arrays
	 */
	public static Map<String,String> jsonArraysToMap(JSONObject outerObject, String keyKey, String valueKey){
		Map<String, String> map = new HashMap<String,String>();
		JSONArray keys = outerObject.optJSONArray(keyKey);
		JSONArray values = outerObject.optJSONArray(valueKey);
		
		// Missing arrays or unequal lengths fail unchecked rather than pairing values wrongly.
		if (keys == null || values == null || keys.length() != values.length()) {
			throw new RuntimeException("Array Pair " + keyKey + ","
					+ valueKey + " cannot be converted into a HashMap in json " + outerObject);
		}
		try {
			for(int i = 0; i < keys.length(); i++){
				// A repeated key keeps its last value.
				map.put(keys.getString(i), values.getString(i));
			}
		} catch (JSONException jsonException) {
			throw new RuntimeException(jsonException);
		}
		return map;
	}
	
	
	/**
	 * Convenience method to add a map to an object as an array of key value pairs
	 * @param source Map<String, String> the pairs to add as arrays
	 * @param destinationObject Map<String, Object> object to form
	 * @param keyKey String the key of the array to use for the map keys
	 * @param valueKey String the key of the array to use for the map values
	 */
	public static void putMapAsJsonArrays(Map<String, String> source, Map<String, Object> destinationObject, String keyKey, String valueKey){
		// Inverse of jsonArraysToMap: both arrays grow in the same pass, so index i stays paired.
		// Any existing keyKey or valueKey entry in destinationObject is replaced.
		JSONArray keys = new JSONArray();
		JSONArray values = new JSONArray();
		
		Iterator<Map.Entry<String, String>> it = source.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, String> next = it.next();
			keys.put(next.getKey());
			values.put(next.getValue());
		}
		destinationObject.put(keyKey,keys);
		destinationObject.put(valueKey,values);
	}
}
