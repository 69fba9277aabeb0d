package com.ralnevan.global.android.social.util;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a single entry in a {@link PageOptionsResult}. All platform supported keys of the entry are
 * available in the {@link PageOptionsEntry} accessible via {@link #getValues()}. In total, the object contains the
 * original {@link JSONObject} sent back by the service stored in {@link #getValue()} and the map of all values stored
 * in {@link #getValues()}.
 */
@PublicAPI
public class PageOptionsEntry {
  private JSONObject value = null;
  private HashMap<String, Object> values = new HashMap<String, Object>();

  /**
   * Default constructor.
   */
  public PageOptionsEntry() {}

  /**
   * Constructs this instance importing all values and keys contained in the supplied JSON object.
   * 
   * @param jsonObject
   *          JSONObject to be imported. Can be null.
   * @throws JSONException
   *           Thrown in case there is an error reading and importing values from jsonObject.
   */
  public PageOptionsEntry(JSONObject jsonObject) throws JSONException {
    // The same JSONObject instance is kept, not a copy. The map below is filled once here, so
    // later changes to either side are not mirrored in the other.
    value = jsonObject;
    if (jsonObject != null) {
      Iterator<String> iterator = jsonObject.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        // Nested objects and arrays go into the map as the JSON types get returns; they are not
        // converted to maps. get cannot miss a key here because the keys come from the same
        // object.
        getValues().put(key, jsonObject.get(key));
      }
    }
  }

  /**
   * Retrieves the JSON representation for the value component of this <code>PageOptionsEntry</code>. This value will
   * contain all key/value pairs associated with this entry.
   * 
   * @return The JSON representation for the value component of this <code>PageOptionsEntry</code>.
   */
  public JSONObject getValue() {
    return value;
  }

  /**
   * Retrieves the HashMap representation for the value component of this <code>PageOptionsEntry</code>. This value will
   * contain the same key/value pairs as {@link #getValue()}.
   * 
   * @return The HashMap representation for the value component of this <code>PageOptionsEntry</code>.
   */
  public HashMap<String, Object> getValues() {
    return values;
  }

  /**
   * Assigns the contents of <code>values</code> to the value of this <code>PageOptionsEntry</code>.
   * 
   * @param values
   *          The values to be contained in this <code>PageOptionsEntry</code>.
   */
  public void setValues(HashMap<String, Object> values) {
    // Only the map is replaced. getValue() still returns the JSON from construction, so the two
    // can diverge.
    this.values = values;
  }
}
