package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the C++ game: records each native callback of jniFacebook as its name and arguments.
 */
@Implements(jniFacebook.class)
public class ShadowJniFacebook {
    public static final List<List<Object>> calls = new ArrayList<List<Object>>();

    static void record(Object... call) {
        synchronized (calls) {
            calls.add(Arrays.asList(call));
        }
    }

    /**
     * Idles the main looper until the next callback arrives (a Graph request runs on a pool
     * thread) and returns it.
     */
    public static List<Object> next() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            GameRun.idle();
            synchronized (calls) {
                if (!calls.isEmpty()) {
                    return calls.remove(0);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no callback from jniFacebook");
    }

    @Implementation
    protected static void onCompletedFacebookLoginJNI(boolean forceConnect, boolean success) {
        record("login", forceConnect, success);
    }

    @Implementation
    protected void onCompletedFacebookGraphPathJNI(String response) {
        record("graphPath", response);
    }

    @Implementation
    protected void onCompletedFacebookMethodNameJNI(String response) {
        record("methodName", response);
    }

    @Implementation
    protected static void onCompletedFacebookStartDialogJNI(String action, String result, String error) {
        record("startDialog", action, result, error);
    }
}
