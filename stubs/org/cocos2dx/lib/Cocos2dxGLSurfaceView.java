/*
 * Stand-in for the cocos2d-x engine's game view (org.cocos2dx.lib.Cocos2dxGLSurfaceView).
 * It renders nothing: the renderer is the native engine, which is not part of this repository.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }
}
