/*
 * Passes GLSurfaceView's three renderer callbacks to static native methods, so the engine draws on
 * the GL thread that calls them. The GL10 and EGLConfig arguments are ignored.
 */
package com.selmelia.mengine.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's surface created, surface changed and each frame to the engine.
 */
public class MEngineRenderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeOnSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        nativeOnDrawFrame();
    }

    /**
     * These run on the render thread, not the main thread, and need the native library to be
     * loaded already.
     */
    private static native void nativeOnSurfaceCreated();
    private static native void nativeOnSurfaceChanged(int width, int height);
    private static native void nativeOnDrawFrame();
}
