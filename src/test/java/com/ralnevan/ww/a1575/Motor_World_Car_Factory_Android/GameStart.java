package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: launches the game's activity, prints what the screen holds, then,
 * as the C++ game does once its own start-up is done, marks start-up complete and takes the
 * activity through to onDestroy.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() {
        ActivityController<CarFabricBox2D> controller = GameRun.start();
        System.out.println("CarFabricBox2D started; the screen holds:");
        System.out.print(GameRun.describe(GameRun.root(controller.get()), "  "));
        PlatformInterface.setIsStartUpComplete(true);
        controller.pause().stop().destroy();
        GameRun.idle();
        System.out.println("start-up complete; paused, stopped and destroyed");
    }
}
