/*
 * Robolectric tests that call MEngineActivity's Game Center methods by reflection, the way the
 * engine does through JNI, and check both the callbacks logged in EngineLog and what the games
 * clients recorded. The class also holds the helpers FacebookTest reuses. launch starts the game
 * and throws away every screen opened at startup. settle drains the main looper and the GL thread
 * in turns. answer checks the most recently started screen and returns a result to it.
 * GoogleSignIn's cached account is cleared before each test, so sign-in always starts signed out.
 */
package com.selmelia.royaljourney2.google;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.google.android.gms.auth.api.signin.GoogleSignIn.ACTION_SIGN_IN;
import static com.google.android.gms.auth.api.signin.GoogleSignIn.EXTRA_ACCOUNT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.selmelia.mengine.lib.MEngineActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mengine.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    /**
     * The second callback argument is 0 after a successful login and 1 after a failed one.
     */
    private static final String LOGIN_OK = "nativeGameCenterCallback(\"login\", 0)";
    private static final String LOGIN_FAILED = "nativeGameCenterCallback(\"login\", 1)";
    /**
     * A games screen that ends with this code is expected to sign the player out.
     */
    private static final int RECONNECT = GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED;
    private MainActivity main;

    static MainActivity launch() throws InterruptedException {
        MainActivity main = GameHost.launch(new Intent());
        settle(main);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        EngineLog.clear();
        return main;
    }

    static void settle(MainActivity main) throws InterruptedException {
        // Three rounds let work handed from the main looper to the GL thread, and back again,
        // finish; hand-offs that go further than three rounds are not waited for.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch gl = new CountDownLatch(1);
            main.runOnGLThread(gl::countDown);
            // The latch is counted down from the GL thread; await's false result is ignored, so a
            // GL thread stalled for 10 seconds ends the round instead of failing the test.
            gl.await(10, TimeUnit.SECONDS);
        }
    }

    /** Answers the screen the game started last, which must be the one named. */
    static Intent answer(MainActivity main, String action, int code, Intent result) throws InterruptedException {
        settle(main);
        // Taking the screen removes it from the queue; if no screen was started, screen is null
        // and the next line throws.
        IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        // The result goes back against the original request intent, as if the screen had finished
        // with this code.
        shadowOf(main).receiveResult(screen.intent, code, result);
        settle(main);
        // The request intent is returned so that tests can inspect the extras the game put on it.
        return screen.intent;
    }

    /** Calls MEngineActivity's method as the engine does, through JNI. */
    private Object engine(String name, Object... args) throws Exception {
        // The first declared method with the matching name is used, whatever its parameters; boxed
        // arguments such as 42 or 50f are unboxed by invoke, and inherited methods are never
        // searched.
        for (Method m : MEngineActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(main, args);
            }
        }
        // This is reached only when MEngineActivity declares no method of that name.
        throw new NoSuchMethodException(name);
    }

    private Intent signIn(Intent result) throws Exception {
        engine("GameCenterAuthenticate");
        return answer(main, ACTION_SIGN_IN, RESULT_OK, result);
    }

    private void signIn(String player) throws Exception {
        // A result that holds only an account id leaves the id token and the server auth code
        // unset.
        signIn(new Intent().putExtra(EXTRA_ACCOUNT_ID, player));
        EngineLog.clear();
    }

    private void assertPlayer(String id, String idToken, String authCode) throws Exception {
        assertEquals(id, engine("GameCenterGetPlayerId"));
        assertEquals(idToken, engine("GameCenterGetIdToken"));
        assertEquals(authCode, engine("GameCenterGetServerAuthCode"));
    }

    @Before
    public void setUp() throws Exception {
        // Clearing the cached account keeps an earlier test's sign-in from producing a silent
        // login at launch.
        ReflectionHelpers.setStaticField(GoogleSignIn.class, "sAccount", null);
        main = launch();
    }

    @Test
    public void signInLoadsThePlayerSetsTokensAndTellsTheEngine() throws Exception {
        Intent asked = signIn(new Intent().putExtra(EXTRA_ACCOUNT_ID, "gc-1")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token")
                .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "auth-code"));

        // The sign-in request asks for a server auth code with the configured web client id.
        assertEquals("local-web-client-id", asked.getStringExtra(GoogleSignIn.EXTRA_REQUEST_SERVER_AUTH_CODE));
        String engine = EngineLog.lines();
        assertTrue(engine, engine.contains(LOGIN_OK) && !engine.contains(LOGIN_FAILED));
        assertEquals(true, engine("GameCenterIsPlayerAuthenticated"));
        assertPlayer("gc-1", "id-token", "auth-code");
    }

    @Test
    public void cancelledOrEmptySignInTellsTheEngineLoginFailed() throws Exception {
        engine("GameCenterAuthenticate");
        answer(main, ACTION_SIGN_IN, RESULT_CANCELED, null);
        assertTrue(EngineLog.lines().contains(LOGIN_FAILED));
        EngineLog.clear();

        // RESULT_OK without an account id is still a failed login and leaves the player
        // unauthenticated.
        signIn(new Intent());
        String engine = EngineLog.lines();
        assertTrue(engine, engine.contains(LOGIN_FAILED) && !engine.contains(LOGIN_OK));
        assertEquals(false, engine("GameCenterIsPlayerAuthenticated"));
    }

    @Test
    public void playerIdAndTokensAreEmptyRatherThanNull() throws Exception {
        // Before any sign-in, all three getters return empty strings, never null.
        assertPlayer("", "", "");
        signIn("gc-2");
        assertPlayer("gc-2", "", "");
    }

    @Test
    public void cachedAccountSignsInSilentlyAtTheNextStart() throws Exception {
        signIn("gc-3");
        // sAccount is not cleared between the two launches, and signIn cleared the log earlier, so
        // any LOGIN_OK now comes from the second launch's silent sign-in.
        main = GameHost.launch(new Intent());
        settle(main);

        assertTrue(EngineLog.lines().contains(LOGIN_OK));
        assertPlayer("gc-3", "", "");
    }

    @Test
    public void reportAchievementUnlocksOnlyAtFullProgress() throws Exception {
        signIn("gc-4");
        // Progress is a percentage: 50 and 99.5 leave their achievements locked, and only 100
        // unlocks one.
        engine("GameCenterReportAchievement", "half", 50f);
        engine("GameCenterReportAchievement", "almost", 99.5f);
        engine("GameCenterReportAchievement", "done", 100f);
        settle(main);

        assertEquals(Collections.singleton("done"), AchievementsClient.getUnlockedAchievements("gc-4"));
    }

    @Test
    public void setPointSubmitsTheScore() throws Exception {
        signIn("gc-5");
        engine("GameCenterSetPoint", "board", 42);
        settle(main);

        // The int score 42 is stored by the leaderboard client as a Long.
        assertEquals(Long.valueOf(42), LeaderboardsClient.getBestScore("gc-5", "board"));
    }

    @Test
    public void reportEventProgressIncrements() throws Exception {
        signIn("gc-6");
        engine("GameCenterReportEventProgress", "event", 2);
        engine("GameCenterReportEventProgress", "event", 3);
        settle(main);

        // Increments add up for the same player and event: 2 plus 3 gives 5.
        assertEquals(5, EventsClient.getEventCount("gc-6", "event"));
    }

    @Test
    public void screensOpenAndReconnectRequiredSignsOut() throws Exception {
        signIn("gc-7");
        engine("GameCenterShowLeaderboards", "board");
        Intent board = answer(main, LeaderboardsClient.ACTION_SHOW_LEADERBOARD, RESULT_OK, null);
        assertEquals("board", board.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        // A leaderboard screen closed with RESULT_OK leaves the player signed in.
        assertEquals(true, engine("GameCenterIsPlayerAuthenticated"));

        engine("GameCenterShowLeaderboards", "board");
        answer(main, LeaderboardsClient.ACTION_SHOW_LEADERBOARD, RECONNECT, null);
        assertSignedOut();
        // The player signs in again before the achievements case is checked, so that it starts
        // signed in as well.
        signIn("gc-7");
        engine("GameCenterLoadAchievements");
        answer(main, AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, RECONNECT, null);
        assertSignedOut();
    }

    /**
     * The log is not cleared here; the next signIn(String) clears it after its own sign-in.
     */
    private void assertSignedOut() throws Exception {
        assertTrue(EngineLog.lines().contains(LOGIN_FAILED));
        assertEquals(false, engine("GameCenterIsPlayerAuthenticated"));
    }
}
