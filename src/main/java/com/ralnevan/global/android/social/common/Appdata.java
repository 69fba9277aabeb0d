/*
 * Static facade that forwards reads, updates and deletes of string key/value entries to the
 * backend held in impl, with results delivered through the callback interfaces. Loading the class
 * first tries to initialize AppdataImpl by name; setImpl is the shown way impl gets assigned.
 * Until a backend is installed, impl stays null and each forwarding call throws
 * NullPointerException.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@PublicAPI
public class Appdata {
    private static String tag = Appdata.class.getSimpleName();

    private static AppdataBackend impl;

    static {
        try {
            // Class.forName runs the named class's static initializer, so it can call setImpl; a
            // missing class is only logged.
            Class.forName("com.ralnevan.global.android.social.common.AppdataImpl");
        } catch (ClassNotFoundException e) {
            Logger.error(tag, "Not implemented", e);
        }
    }

    /**
     * Package-private, so only this package can install a backend; a later call replaces the
     * earlier one.
     */
    static void setImpl(AppdataBackend backend) {
        impl = backend;
    }

    @PublicAPI
    public interface IGetEntriesCallback {
        void onComplete(SimpleAPIStatus status, Error error,
                List<String> prohibitedKeys, List<String> values);
    }

    public static void getEntries(List<String> keys, IGetEntriesCallback callback) {
        impl.getEntries(keys, callback);
    }

    @PublicAPI
    public interface IUpdateEntriesCallback {
        void onComplete(SimpleAPIStatus status, Error error,
                List<String> prohibitedKeys);
    }

    public static void updateEntries(List<String> keys, List<String> values, IUpdateEntriesCallback callback) {
        impl.updateEntries(keys, values, callback);
    }

    // Splits the map into parallel key and value lists for the List based method.
    public static void updateEntries(Map<String, String> keysAndValues, IUpdateEntriesCallback callback) {
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Both lists grow in the same iteration, so index i pairs each key with its value; an
        // empty map still forwards two empty lists.
        for (String key : keysAndValues.keySet()) {
            String value = keysAndValues.get(key);
            keys.add(key);
            values.add(value);
        }
        updateEntries(keys, values, callback);
    }

    @PublicAPI
    public interface IDeleteEntriesCallback {
        void onComplete(SimpleAPIStatus status, Error error,
                        List<String> deletedKeys);
    }

    public static void deleteEntries(List<String> keys, IDeleteEntriesCallback callback) {
        impl.deleteEntries(keys, callback);
    }
}
