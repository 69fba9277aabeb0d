package com.ralnevan.global.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.CarFabricBox2D;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.PlatformInterface;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.jniRalnevan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RalnevanCoreTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = GameRun.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initializeThroughTheGameRunsTheSdkAndItsLifecycle() {
        ActivityController<CarFabricBox2D> controller = GameRun.start();
        GameRun.initialize();
        assertTrue(jniRalnevan.isInitializedRalnevanJNI());
        assertNotNull(CarFabricBox2D.analyticsReporter);
        assertEquals("1.0.0", Ralnevan.getInstance().getSDKVersion());
        String vendorId = Ralnevan.getRalnevanVendorId();
        assertEquals(40, vendorId.length());
        assertEquals(vendorId, Ralnevan.getRalnevanVendorId());

        jniRalnevan.onPauseJNI();
        jniRalnevan.onResumeJNI();
        PlatformInterface.setIsStartUpComplete(true);
        controller.pause().stop().destroy();
        GameRun.await(() -> server.lastReceived("/events") != null);
    }
}
