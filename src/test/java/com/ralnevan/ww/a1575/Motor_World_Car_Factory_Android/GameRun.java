package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.ww.android.AppConfig;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game's activity as the system does, the first in a fresh process.
 */
public final class GameRun {
    private GameRun() {
    }

    public static ActivityController<CarFabricBox2D> start() {
        try {
            // A process starts with the splash; an earlier test in this JVM has used it up.
            Field showSplash = CarFabricBox2D.class.getDeclaredField("showSplash");
            showSplash.setAccessible(true);
            showSplash.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ActivityController<CarFabricBox2D> controller =
                Robolectric.buildActivity(CarFabricBox2D.class).create().start().resume().visible();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, giving background threads (the HTTP pool)
     * time to post their results; fails after ten seconds.
     */
    public static void await(Callable<Boolean> condition) {
        try {
            // Counted in real sleeps: the instrumented clock stands still.
            for (int i = 0; i < 500; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
            throw new AssertionError("timed out waiting");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the platform server stand-in on a free loopback port and points the SDK at it. */
    public static PlatformServer server() {
        try {
            PlatformServer server = PlatformServer.fromSeed().start(0);
            System.setProperty(AppConfig.SERVER_PROPERTY, server.url());
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Initialises the SDK as the C++ game does once the activity runs (sandbox mode), against the
     * server the ralnevan.server setting names.
     */
    public static void initialize() {
        jniRalnevan.initialiseRalnevanJNI(0, "mwcf-app", "1.0", "consumer-key", "consumer-secret");
        idle();
    }

    /** Stores a seed user's credentials as a login does. */
    public static void signIn(PlatformServer server, String userId) {
        try {
            org.json.JSONObject user = server.user(userId);
            OAuthCredentials credentials = OAuthCredentials.getInstance(RuntimeEnvironment.getApplication());
            credentials.setUserId(userId);
            credentials.setUserGrade(user.getString("grade"));
            credentials.setNickname(user.getString("nickname"));
            credentials.setAuthToken(user.getString("auth_token"));
            credentials.setOAuthToken(user.getString("oauth_token"));
            credentials.setOAuthSecret(user.getString("oauth_secret"));
            credentials.setOAuth2Token(user.getString("oauth2_token"));
            credentials.save(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The root layout that setContentView built. */
    public static ViewGroup root(CarFabricBox2D activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String describe(View view, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        sb.append(view.getVisibility() == View.VISIBLE ? " visible" : " hidden");
        sb.append(" ").append(view.getWidth()).append("x").append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(describe(group.getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }
}
