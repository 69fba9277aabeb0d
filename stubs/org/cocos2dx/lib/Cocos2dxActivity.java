/*
 * Stand-in for the Java side of the cocos2d-x engine (org.cocos2dx.lib.Cocos2dxActivity).
 * The engine and the C++ game are not part of this repository; this class only creates the game
 * view and hands it to setContentView, as the engine's activity does.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class Cocos2dxActivity extends FragmentActivity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
}
