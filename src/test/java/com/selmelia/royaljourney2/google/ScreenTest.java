/*
 * Robolectric tests of how MainActivity handles the screen: the splash image, orientation locking
 * by device size, restoring from saved state, and the loading marker. Each test launches a new
 * activity through GameHost.launch. Time moves only when a test moves the main looper's clock with
 * idle or frames. Once ShadowChoreographer is paused, animations also advance only with that
 * clock, so a test can read a fade or a moving marker partway through.
 */
package com.selmelia.royaljourney2.google;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import mengine.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Moves the main looper's clock forward by ms and runs every task that is due by then, so
     * idle(0) runs only the work already queued.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each step is 16 ms, about one 60 Hz frame, so frames(16) moves the clock about 256 ms.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) idle(16);
    }

    /** The orientation chosen at rotations 0, 90, 180, 270, then once auto-rotate is switched on. */
    private static int[] orientations(MainActivity main) {
        // Slots 0 to 3 hold the orientation asked for at each display rotation and slot 4 the one
        // asked for after auto-rotate is switched on; the display is left at rotation 3.
        int[] chosen = new int[5];
        for (int rotation = 0; rotation < 4; rotation++) {
            shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(rotation);
            // The display rotation changes only on the shadow, so ChangeOrientation is called by
            // hand to make the activity choose again.
            main.ChangeOrientation();
            chosen[rotation] = main.getRequestedOrientation();
        }
        Settings.System.putInt(main.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // Runs whatever main-thread work the settings change queued, so slot 4 reads the
        // orientation after the activity has reacted.
        idle(0);
        chosen[4] = main.getRequestedOrientation();
        return chosen;
    }

    private static View marker(MainActivity main) {
        for (int i = 0; i < main.mRootView.getChildCount(); i++) {
            // Compares the exact class, so subclasses of View such as the splash image or a layout
            // never match; the first plain View found is the marker, and null means there is none.
            if (main.mRootView.getChildAt(i).getClass() == View.class) return main.mRootView.getChildAt(i);
        }
        return null;
    }

    @Test
    public void splashShowsTheLogoOverBlackUntilDrawnThenFadesOut() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        // Paused after launch, so launch runs normally and only the fade below depends on the
        // clock.
        ShadowChoreographer.setPaused(true);
        CustomImageView splash = main.mBackground;
        assertSame(main.mRootView, splash.getParent());
        assertEquals(R.drawable.logoland, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(Color.BLACK, ((ColorDrawable) splash.getBackground()).getColor());
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // isDrawSplash stays false through the first four draws and is true only after the fourth,
        // which fixes that count as the point where the splash counts as drawn.
        for (int frame = 0; frame < 4; frame++) {
            assertFalse(main.isDrawSplash());
            splash.draw(canvas);
        }
        assertTrue(main.isDrawSplash());
        main.HideSplash();
        // After 16 frames (about 256 ms) the alpha must be strictly between 0 and 1. After 20 more
        // (about 576 ms in all) the splash must be detached and isDrawSplash false again.
        frames(16);
        assertTrue(splash.getAlpha() > 0f && splash.getAlpha() < 1f);
        frames(20);
        assertNull(splash.getParent());
        assertFalse(main.isDrawSplash());
    }

    @Test
    public void phoneLocksToPortraitInImmersiveModeAndReportsDesktopAndWindowedModes() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        assertTrue(main.IsPhoneDevice());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // assertEquals needs exactly these immersive flags, with nothing set beyond them.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE, main.getWindow().getDecorView().getSystemUiVisibility());
        // On a phone, rotations 0 and 2 give PORTRAIT and 1 and 3 give REVERSE_PORTRAIT, and
        // auto-rotate gives SENSOR_PORTRAIT.
        assertArrayEquals(new int[] {SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                SCREEN_ORIENTATION_SENSOR_PORTRAIT}, orientations(main));
        assertFalse(main.isDesktopMode());
        assertFalse(main.isWindowedMode());
        // Both the ARC feature and multi-window mode are set before either check, so the test does
        // not tell which condition drives which result.
        shadowOf(main.getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        shadowOf(main).setInMultiWindowMode(true);
        assertTrue(main.isDesktopMode());
        assertTrue(main.isWindowedMode());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void tabletLocksToTheLandscapeFamily() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        assertFalse(main.IsPhoneDevice());
        // The 1280x800 dp tablet gets the same mapping, but in the landscape family.
        assertArrayEquals(new int[] {SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                SCREEN_ORIENTATION_SENSOR_LANDSCAPE}, orientations(main));
    }

    @Test
    public void restoredInstanceFinishesAndRestartsTheGameWhenStopped() throws Exception {
        MainActivity first = GameHost.launch(new Intent());
        Bundle saved = new Bundle();
        // The saved Bundle is passed to the second activity as its savedInstanceState. That
        // instance finishes itself without starting anything at once.
        first.onSaveInstanceState(saved);
        ActivityController<MainActivity> restored =
                Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup(saved);
        assertTrue(restored.get().isFinishing());
        assertNull(shadowOf(restored.get()).getNextStartedActivity());
        // The log is cleared here so that only what pause and stop cause is checked: a restart
        // through GameStartActivity and exactly one native call.
        EngineLog.clear();
        restored.pause().stop();
        Intent restart = shadowOf(restored.get()).getNextStartedActivity();
        assertEquals(GameStartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("mengine: nativeSetStateStop()\n", EngineLog.lines());
    }

    @Test
    public void loadingMarkerMovesInItsRectangleIsRebuiltOnConfigurationChangeAndRemoved() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        ShadowChoreographer.setPaused(true);
        // The checks below show the arguments are left, top, width and height: the marker stays
        // inside x 10 to 210 (10 + 200) and y 20 to 120 (20 + 100).
        main.showLoadingAnimation(10, 20, 200, 100);
        idle(0);
        View marker = marker(main);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) marker.getLayoutParams();
        float maxX = 0;
        for (int frame = 0; frame < 40; frame++) {
            idle(16);
            // The marker's on-screen position is its margin plus the translation the animation
            // applies.
            float x = p.leftMargin + marker.getTranslationX(), y = p.topMargin + marker.getTranslationY();
            assertTrue(x >= 10 && x + p.width <= 210 && y >= 20 && y + p.height <= 120);
            maxX = Math.max(maxX, marker.getTranslationX());
        }
        // A positive translation at any point in the 40 frames (640 ms) shows the marker moved
        // rather than stood still.
        assertTrue(maxX > 0);
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change replaces the marker with a new View that has the same margins and
        // width, and the old one is detached.
        main.onConfigurationChanged(turned);
        idle(0);
        View rebuilt = marker(main);
        assertNotSame(marker, rebuilt);
        assertNull(marker.getParent());
        FrameLayout.LayoutParams q = (FrameLayout.LayoutParams) rebuilt.getLayoutParams();
        assertArrayEquals(new int[] {p.leftMargin, p.topMargin, p.width}, new int[] {q.leftMargin, q.topMargin, q.width});
        main.removeLoadingAnimation();
        idle(0);
        assertNull(marker(main));
        // Once the marker is removed, a later configuration change must not bring it back.
        main.onConfigurationChanged(turned);
        idle(0);
        assertNull(marker(main));
    }
}
