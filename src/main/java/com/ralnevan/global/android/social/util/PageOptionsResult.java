package com.ralnevan.global.android.social.util;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result set of <code>PageOptionsEntry</code> objects.
 */
@PublicAPI
public class PageOptionsResult {
  private int count;

  private List<PageOptionsEntry> entries;

  private JSONArray entry;
  private int start;
  private int total;

  /**
   * Default constructor.
   */
  public PageOptionsResult() {
    setCount(0);
    setTotal(0);
    setEntry(null);
    setStart(0);
    setEntries(null);
  }

  /**
   * Constructor which uses the supplied List<PageOptionsEntry> to construct this instance with default values. The
   * default values include setting start index to 1. the entry JSONArray will be constructed from the entries list.
   * 
   * @param entries
   *          The list containing the <code>PageOptionsEntry</code> contents of this object.
   */
  public PageOptionsResult(List<PageOptionsEntry> entries) {
    // entries must not be null. The whole list is treated as one page, so count and total both
    // equal its size; for 3 entries, count = total = 3.
    setCount(entries.size());
    setTotal(entries.size());
    // The start index is one-based, so a single full page starts at 1.
    setStart(1);
    setEntries(entries);
    entry = new JSONArray();

    // The array holds each entry's original JSON from getValue(), not its values map. Entries
    // built with the default constructor contribute null, and changes made through setValues are
    // not seen here.
    for (PageOptionsEntry next : entries)
      entry.put(next.getValue());
  }

  /**
   * Constructs this instance using values contained in jsonObject.
   * 
   * @param jsonObject
   *          The object which contains values with the keys "itemsPerPage", "totalResults", "entry" and "startIndex".
   * @throws JSONException
   *           Thrown in case there is an error retrieving values from jsonObject.
   */
  public PageOptionsResult(JSONObject jsonObject) throws JSONException {
    List<PageOptionsEntry> entries = new ArrayList<PageOptionsEntry>();
    // getInt and getJSONArray throw if a key is missing or has the wrong type. getInt also accepts
    // numeric strings, which is how the string numbers written by toString are read back.
    setCount(jsonObject.getInt("itemsPerPage"));
    setTotal(jsonObject.getInt("totalResults"));
    // This must be set before the loop below, which reads the entry field.
    setEntry(jsonObject.getJSONArray("entry"));

    // Handle reading all contained entries
    for (int i = 0; i < entry.length(); i++) {
      // One non-object element throws and aborts the whole construction.
      JSONObject entryObject = entry.getJSONObject(i);

      PageOptionsEntry pageOptionsEntry = new PageOptionsEntry(entryObject);
      entries.add(pageOptionsEntry);
    }
    // count comes from "itemsPerPage", not from the number of entries parsed, so the two can
    // differ.
    setEntries(entries);
    setStart(jsonObject.getInt("startIndex"));
  }

  /**
   * Count of the number of PageOptionsEntry entries in this result. This value is read from the JSON from the property
   * "itemsPerPage".
   * 
   * @return The number of items on this page.
   */
  public int getCount() {
    return count;
  }

  /**
   * List of <code>PageOptionsEntry</code> objects in this result.
   * 
   * @return A list of <code>PageOptionsEntry</code> objects contained in this result.
   */
  public List<PageOptionsEntry> getEntries() {
    return entries;
  }

  /**
   * Retrieves the entry contents of this <code>PageOptionsResult</code> as a JSON array object.
   * 
   * @return The entry contents of this <code>PageOptionsResult</code> as a JSON array object.
   */
  public JSONArray getEntry() {
    return entry;
  }

  /**
   * The starting index of this result. This value is read from the JSON from the property "startIndex".
   * 
   * @return The starting index of this result. .
   */
  public int getStart() {
    return start;
  }

  /**
   * The total number of results available. This value is read from the JSON from the property "totalResults".
   * 
   * @return The total number of results available.
   */
  public int getTotal() {
    return total;
  }

  /**
   * Assigns the supplied value to property "itemsPerPage" associated with this <code>PageOptionsResult</code>.
   * 
   * @param count
   *          The value associated with this key.
   */
  public void setCount(int count) {
    this.count = count;
  }

  /**
   * Assigns the contents of <code>entries</code> parameter to the internal entries associated with this
   * <code>PageOptionsResult</code>.
   * 
   * @param entries
   *          The entries to be contained in this <code>PageOptionsResult</code>.
   */
  public void setEntries(List<PageOptionsEntry> entries) {
    this.entries = entries;
  }

  /**
   * Assigns the contents of <code>entry</code> parameter to the internal entries associated with this
   * <code>PageOptionsResult</code>.
   * 
   * @param entry
   *          The entries to be contained in this <code>PageOptionsResult</code>.
   */
  public void setEntry(JSONArray entry) {
    this.entry = entry;
  }

  /**
   * Assigns the value of start to this <code>PageOptionsResult</code>. This value represents the start index to be
   * contained in this <code>PageOptionsResult</code>.
   * 
   * @param start
   *          The value to be assigned to the start index of this <code>PageOptionsResult</code>.
   */
  public void setStart(int start) {
    this.start = start;
  }

  /**
   * Assigns the total number of results contained in this <code>PageOptionsResult</code>. This value represents the
   * total number of PageOptionsEntry objects contained in this response.
   * 
   * @param total
   *          The number of results to be associated with this <code>PageOptionsResult</code>.
   */
  public void setTotal(int total) {
    this.total = total;
  }

  /**
   * Retrieves the JSONObject representation of this object as a string.
   * 
   * @return The JSONObject representation of this object as a string.
   */
  @Override
  public String toString() {
    JSONArray array = new JSONArray();
    // Entries are null after the default constructor, and that gives an empty "entry" array.
    if (getEntries() != null) {
      JSONObject json = null;
      HashMap<String, Object> values = null;
      for (PageOptionsEntry next : getEntries()) {
        json = new JSONObject();
        // Entries are rebuilt from getValues(), not getValue(), so changes made through setValues
        // do appear here.
        values = next.getValues();
        Set<String> keys = values.keySet();
        for (String key : keys) {
          try {
            // A value that JSONObject rejects is logged and skipped, and the rest of the entry is
            // still written.
            json.put(key, values.get(key));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        array.put(json);
      }
    }

    // Build the result for the final value
    JSONObject resultJSON = new JSONObject();
    try {
      // Numbers are written as strings, for example total 25 becomes "25". The JSON constructor
      // reads them back through getInt.
      resultJSON.put("totalResults", "" + getTotal());
      resultJSON.put("itemsPerPage", "" + getCount());
      resultJSON.put("entry", array);
      resultJSON.put("startIndex", "" + getStart());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return resultJSON.toString();
  }
}
