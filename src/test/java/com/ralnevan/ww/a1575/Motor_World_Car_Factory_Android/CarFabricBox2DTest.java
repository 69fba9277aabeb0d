/*
 * Checks, under Robolectric, how the game activity stacks its views, when its time-change receiver
 * runs and how it forwards auth events, with ShadowJniRalnevan counting the native calls it makes.
 * Each test resets those counts and starts the activity through GameRun.start, which forces the
 * splash flag on as in a fresh process. Tests that destroy an activity first mark start-up
 * complete through PlatformInterface. A broadcast sent after destroy must then add nothing to the
 * counts.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniRalnevan.class)
public class CarFabricBox2DTest {
    @Before
    public void setUp() {
        // The counts are static and the assertions compare absolute numbers, so they must start at
        // zero in every test.
        ShadowJniRalnevan.reset();
    }

    @Test
    public void startStacksSplashOverLoadingOverOverlayOverGameView() {
        ActivityController<CarFabricBox2D> controller = GameRun.start();
        CarFabricBox2D activity = controller.get();
        ViewGroup root = GameRun.root(activity);

        // Children are stacked in order: game surface at index 0, overlay layout at 1, the hidden
        // loading layout at 2 and the visible splash image at 3, the later index drawn on top.
        assertEquals(4, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(root.getChildAt(1) instanceof RelativeLayout);
        assertEquals(R.id.loading_layout, root.getChildAt(2).getId());
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());
        assertTrue(root.getChildAt(3) instanceof ImageView);
        assertEquals(View.VISIBLE, root.getChildAt(3).getVisibility());
        // Other tests reach the overlay through this static reference, as root child 1 of the
        // current activity.
        assertSame(activity, CarFabricBox2D.sCurrentActivity);

        View overlay = new View(activity);
        // addViewInGame puts the view into the overlay layout at index 1, not directly into the
        // root.
        activity.addViewInGame(overlay);
        assertSame(root.getChildAt(1), overlay.getParent());

        // The loading layout is made visible first so the test shows that hideSplash hides it as
        // well as the splash.
        root.getChildAt(2).setVisibility(View.VISIBLE);
        activity.hideSplash();
        // The visibility checks come after an idle, so any work hideSplash posted to the main
        // looper has run by then.
        GameRun.idle();
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());
        assertEquals(View.GONE, root.getChildAt(3).getVisibility());
    }

    @Test
    public void timeChangesReachTheGameUntilDestroy() {
        ActivityController<CarFabricBox2D> controller = GameRun.start();
        // One broadcast of each kind must reach the game exactly once.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        GameRun.idle();
        assertEquals(1, ShadowJniRalnevan.count("onTimeChanged"));
        assertEquals(1, ShadowJniRalnevan.count("onTimeZoneChanged"));

        PlatformInterface.setIsStartUpComplete(true);
        // After destroy, a further time broadcast must leave the count at 1, showing the receiver
        // is no longer registered.
        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        GameRun.idle();
        assertEquals(1, ShadowJniRalnevan.count("onTimeChanged"));
    }

    @Test
    public void aRecreatedActivityPassesEachAuthEventOnOnce() {
        ActivityController<CarFabricBox2D> controller = GameRun.start();
        int before = logoutsPerEvent();
        PlatformInterface.setIsStartUpComplete(true);
        // If the old and new activities both forwarded the event, one UserLogout would give one
        // more call than before the recreate.
        controller.recreate();
        GameRun.idle();
        assertEquals(before, logoutsPerEvent());
    }

    /**
     * Posts one UserLogout notification and returns how many onLogOutUser calls it caused,
     * measured as the change in the running count.
     */
    private static int logoutsPerEvent() {
        int before = ShadowJniRalnevan.count("onLogOutUser");
        NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("UserLogout"));
        GameRun.idle();
        return ShadowJniRalnevan.count("onLogOutUser") - before;
    }

    @Test
    public void twoLiveActivitiesEachUnregisterTheirOwnTimeReceiver() {
        ActivityController<CarFabricBox2D> first = GameRun.start();
        // The second activity is only created, yet it must still unregister its own receiver on
        // destroy.
        ActivityController<CarFabricBox2D> second = Robolectric.buildActivity(CarFabricBox2D.class).create();
        PlatformInterface.setIsStartUpComplete(true);
        first.pause().stop().destroy();
        second.destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        GameRun.idle();
        // A count of zero shows that neither destroyed activity's receiver still hears the
        // broadcast.
        assertEquals(0, ShadowJniRalnevan.count("onTimeChanged"));
    }

    @Test
    public void aSecondActivityGetsTheBareGameView() {
        GameRun.start();
        // While the first activity is running, a second one gets the game surface directly as its
        // content, without the overlay layout.
        CarFabricBox2D second = Robolectric.buildActivity(CarFabricBox2D.class).create().get();
        View content = ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof Cocos2dxGLSurfaceView);
        View orphan = new View(second);
        second.addViewInGame(orphan);
        // With no overlay to hold it, addViewInGame leaves the view without a parent.
        assertEquals(null, orphan.getParent());
    }
}
