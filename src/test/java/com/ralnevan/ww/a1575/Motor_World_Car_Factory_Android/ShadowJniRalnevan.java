package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the C++ game: records each native callback of jniRalnevan with its arguments.
 */
@Implements(jniRalnevan.class)
public class ShadowJniRalnevan {
    public static final List<String> calls = new ArrayList<String>();
    public static final List<Object[]> args = new ArrayList<Object[]>();

    static void record(String name, Object... values) {
        synchronized (calls) {
            calls.add(name);
            args.add(values);
        }
    }

    /** The arguments of the last call of that name, or null. */
    public static Object[] last(String name) {
        synchronized (calls) {
            int i = calls.lastIndexOf(name);
            return i < 0 ? null : args.get(i);
        }
    }

    public static int count(String name) {
        synchronized (calls) {
            int n = 0;
            for (String call : calls) {
                if (call.equals(name)) {
                    n++;
                }
            }
            return n;
        }
    }

    public static void reset() {
        synchronized (calls) {
            calls.clear();
            args.clear();
        }
    }

    @Implementation
    protected static void onTimeChanged() {
        record("onTimeChanged");
    }

    @Implementation
    protected static void onTimeZoneChanged() {
        record("onTimeZoneChanged");
    }

    @Implementation
    protected static void onLogOutUser() {
        record("onLogOutUser");
    }

    @Implementation
    protected static void onUserGradeUpgrade() {
        record("onUserGradeUpgrade");
    }
}
