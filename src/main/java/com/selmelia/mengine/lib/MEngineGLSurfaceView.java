/*
 * A GLSurfaceView configured entirely through setters: setMEngineRenderer fixes the GLES 2 context
 * and starts rendering, while the edit text and activity are only stored. Sleep mode is mapped
 * onto the view's keep-screen-on flag, and the pointer icon call depends on the API level.
 */
package com.selmelia.mengine.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.PointerIcon;

/**
 * The engine's GL view (GLES 2). It keeps the keyboard EditText and the activity; device sleep
 * mode is keep-screen-on inverted.
 */
public class MEngineGLSurfaceView extends GLSurfaceView {

    private MEngineEditText mEditText;
    private Activity mParentActivity;

    public MEngineGLSurfaceView(Context context) {
        super(context);
    }

    public void setMEngineRenderer(MEngineRenderer renderer) {
        // This has to come before setRenderer, because GLSurfaceView reads the client version when
        // setRenderer creates its GL thread, and setRenderer may be called only once per view.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

    public void setMengineEditText(MEngineEditText editText) {
        mEditText = editText;
    }

    public void setParentActivity(Activity activity) {
        mParentActivity = activity;
    }

    /**
     * Sleep mode enabled lets the screen turn off; disabled keeps it on.
     */
    public void setDeviceSleepMode(boolean enabled) {
        setKeepScreenOn(!enabled);
    }

    public boolean getDeviceSleepMode() {
        return !getKeepScreenOn();
    }

    /**
     * Pointer icons exist from API 24; below that this does nothing.
     */
    public void setCustomPointerIcon(PointerIcon icon) {
        if (Build.VERSION.SDK_INT >= 24) {
            setPointerIcon(icon);
        }
    }
}
