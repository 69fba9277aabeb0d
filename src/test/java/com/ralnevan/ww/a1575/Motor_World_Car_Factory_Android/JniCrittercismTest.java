/*
 * Calls the jniCrittercism entry points from a separate thread, as native game code would, then
 * checks that init, breadcrumb and username all reached Crittercism. The expected describe string
 * puts the app id, then the username, then the bracketed breadcrumbs. The main looper is idled
 * after the join, so calls handed to it have also run.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertEquals;

import com.crittercism.app.Crittercism;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JniCrittercismTest {
    @Test
    public void callsFromTheGameThreadReachCrittercismInOrder() throws Exception {
        GameRun.start();
        Thread game = new Thread(new Runnable() {
            public void run() {
                jniCrittercism.initCrittercism("app-1");
                jniCrittercism.leaveBreadcrumb("garage");
                jniCrittercism.setUsername("racer");
            }
        });
        game.start();
        game.join();
        GameRun.idle();
        assertEquals("app-1 racer [garage]", Crittercism.describe());
    }
}
