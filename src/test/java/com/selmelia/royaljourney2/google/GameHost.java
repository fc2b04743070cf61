/*
 * launch is the start path shared by the other test classes: it does not clear EngineLog and
 * performs only one settle round, so callers settle and clear on their own. The start test is used
 * only to print what a launch produced.
 */
package com.selmelia.royaljourney2.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the start (Robolectric in Android's place): resolves the manifest's
 * launcher, creates it with the launcher intent, follows the intent it starts to MainActivity,
 * takes MainActivity through create, start and resume, then prints what the engine stand-in was
 * told and MainActivity's state. Run it with: mvn -q test -Dtest=GameHost
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /** Launches the game as Android does, with the launcher intent's extras, and waits for it to settle. */
    static MainActivity launch(Intent extras) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest; without a launcher activity it is null and
        // putExtras throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launcher.putExtras(extras);
        // setup takes the launcher activity through its whole start-up, during which it starts the
        // next activity.
        Activity start = Robolectric.buildActivity(startClass(launcher), launcher).setup().get();
        // The intent the launcher started, with the extras passed on, becomes MainActivity's start
        // intent.
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().start().resume().get();
        // One drain of the main looper, followed by one GL-thread marker, makes up a single settle
        // round.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch glQueue = new CountDownLatch(1);
        main.runOnGLThread(glQueue::countDown);
        glQueue.await(10, TimeUnit.SECONDS);
        return main;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> startClass(Intent launcher) {
        try {
            // The launcher's class name is loaded and cast without checking that it is an
            // Activity.
            return (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity main = launch(new Intent());
        // The splash counts as shown when mBackground exists and is attached to a parent view.
        System.out.println("MainActivity resumed: " + main.isResumed() + ", splash shown: "
                + (main.mBackground != null && main.mBackground.getParent() != null)
                + ", sdk initialised: " + ReflectionHelpers.getField(main, "legacyApproved"));
    }
}
