/*
 * Checks that launching through the manifest's launcher resumes MainActivity with its splash
 * background attached to the root view, and that the engine is told to initialise, given the
 * launch extras as JSON, and set to its start state.
 */
package com.selmelia.royaljourney2.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import mengine.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsMainActivityWithSplashAndTellsTheEngineTheExtras() throws Exception {
        // The log is cleared here because GameHost.launch does not clear it.
        EngineLog.clear();
        MainActivity main = GameHost.launch(new Intent().putExtra("openedBy", "push"));

        assertTrue(main.isResumed());
        assertEquals(main.mRootView, main.mBackground.getParent());
        String engine = EngineLog.lines();
        assertTrue(engine, engine.contains("mengine: nativeMainActivityInit()"));
        // The extra openedBy=push reaches the engine as the JSON object {"openedBy":"push"}.
        assertTrue(engine, engine.contains("mengine: nativeSendStartIntentParameters(\"{\"openedBy\":\"push\"}\")"));
        assertTrue(engine, engine.contains("mengine: nativeSetStateStart()"));
    }
}
