/*
 * Stand-in for the FiveRocks analytics SDK (an analytics service). It keeps what it is given
 * and sends nothing.
 */
package io.fiverocks.android;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class FiveRocks {
    private static boolean sDebugEnabled;
    private static Activity sActivity;
    private static GLSurfaceView sView;

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void init(Activity activity, String appId, String appKey) {
        sActivity = activity;
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        sView = view;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }
}
