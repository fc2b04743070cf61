/*
 * Robolectric tests that drive MFacebookManager's static entry points and check the JSON messages
 * the engine receives, as recorded by EngineLog. Every test starts from a freshly launched
 * MainActivity, and most first grant consent through initializeSDK. Any screen the code opens is
 * answered with GameCenterTest.answer, which checks the screen's action and delivers the given
 * result code and intent. assertSent settles the main looper and the GL thread, compares the whole
 * log, then clears it, so each message has to be expected, in order. Before each test the manager
 * singleton and the current access token are reset so that no login state carries over.
 */
package com.selmelia.royaljourney2.google;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.facebook.CallbackManager.ACTION_GAME_REQUEST;
import static com.facebook.CallbackManager.ACTION_LOGIN;
import static com.facebook.CallbackManager.ACTION_SHARE;
import static com.facebook.CallbackManager.EXTRA_ACCESS_TOKEN;
import static com.facebook.CallbackManager.EXTRA_PERMISSIONS;
import static com.facebook.CallbackManager.EXTRA_USER_ID;
import static com.selmelia.royaljourney2.google.GameCenterTest.answer;
import static com.selmelia.royaljourney2.google.GameCenterTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.github.anrwatchdog.ANRWatchDog;
import com.selmelia.mengine.lib.MFacebookManager;

import java.util.ArrayList;
import java.util.Arrays;

import mengine.EngineLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Expected messages are written with ' in place of ", and q turns them back, so a message body
     * can never contain a literal single quote.
     */
    private static final String LOGGED_IN = "['Login',{'loginAnswer':true,'recoverySession':false,'canceled':false,'accessToken':'tok'}]";
    private static final String CANCELLED = "['Login',{'loginAnswer':false,'recoverySession':false,'canceled':true}]";
    private static final String GIFT = "{'Title':'T','Message':'M','Recipients':'1,2','Method':'send','objectId':'gift'}";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Nulling the static instance field makes the manager be created again for this test's
        // activity, instead of reusing state left by an earlier test.
        ReflectionHelpers.setStaticField(MFacebookManager.class, "instance", null);
        // Without this, a token from a previous test would make FacebookIsLogged true and would
        // make recovery logins succeed.
        AccessToken.setCurrentAccessToken(null);
        main = GameCenterTest.launch();
    }

    @After
    public void stopWatchdogs() {
        // Any ANRWatchDog thread still alive after a test is interrupted here, so that it does not
        // keep running into the tests that follow.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ANRWatchDog) thread.interrupt();
        }
    }

    private void consent() throws Exception {
        // initializeSDK stands for the player's consent; facebookStartsOnceThePlayerConsents shows
        // that no login screen opens before it.
        main.initializeSDK();
        settle(main);
        // Clearing the log drops the messages produced by consent itself, so the next assertSent
        // sees only what the test triggers.
        EngineLog.clear();
    }

    private static Intent token(String token, String... granted) {
        // The user id is always "42", which is why graph messages carry 'user_id':'42'; with no
        // granted names the permission list is empty rather than absent.
        return new Intent().putExtra(EXTRA_ACCESS_TOKEN, token).putExtra(EXTRA_USER_ID, "42")
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(Arrays.asList(granted)));
    }

    private Intent login(int code, Intent result) throws Exception {
        // The second argument is false, which asks for a real login screen; passing true asks for
        // a session recovery instead, as loginReportsSuccessCancelErrorAndRecoversTheCachedToken
        // shows.
        MFacebookManager.FacebookLogin(new String[] {"public_profile"}, false);
        return answer(main, ACTION_LOGIN, code, result);
    }

    private void loggedIn() throws Exception {
        consent();
        // Granting public_profile here means later tests start with a valid token; the resulting
        // LOGGED_IN message is then cleared away.
        login(RESULT_OK, token("tok", "public_profile"));
        EngineLog.clear();
    }

    private static String q(String json) {
        // For example, q("{'a':'b'}") returns {"a":"b"}.
        return json.replace('\'', '"');
    }

    /** The engine got exactly these messages (' for ") since the last check. */
    private void assertSent(String... messages) throws Exception {
        // Settling first lets messages posted to the main looper or the GL thread reach the log
        // before it is read.
        settle(main);
        StringBuilder expected = new StringBuilder();
        for (String message : messages) {
            // Inner quotes are not escaped, so ['Share',{'error':false}] is expected as mengine:
            // nativeFacebookMessage("["Share",{"error":false}]").
            expected.append("mengine: nativeFacebookMessage(\"").append(q(message)).append("\")\n");
        }
        // Because the whole log is compared for exact equality, an extra message, a missing one or
        // a different order all fail the test.
        assertEquals(expected.toString(), EngineLog.lines());
        EngineLog.clear();
    }

    @Test
    public void facebookStartsOnceThePlayerConsents() throws Exception {
        MFacebookManager.FacebookLogin(new String[] {"public_profile"}, false);
        settle(main);
        // Before consent, the login request is ignored and no screen is started.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        consent();
        // A token with no granted permissions is still reported as a successful login.
        login(RESULT_OK, token("tok"));
        assertSent(LOGGED_IN);
    }

    @Test
    public void loginReportsSuccessCancelErrorAndRecoversTheCachedToken() throws Exception {
        consent();
        // A recovery with no cached token answers at once, with loginAnswer false, and opens no
        // screen.
        MFacebookManager.FacebookLogin(new String[0], true);
        assertSent("['Login',{'loginAnswer':false,'recoverySession':true}]");
        login(RESULT_CANCELED, null);
        assertSent(CANCELLED);
        // A RESULT_OK carrying EXTRA_ERROR counts as a failed login, but unlike RESULT_CANCELED it
        // reports canceled as false.
        login(RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));
        assertSent("['Login',{'loginAnswer':false,'recoverySession':false,'canceled':false}]");
        login(RESULT_OK, token("tok"));
        assertSent(LOGGED_IN);
        // After a successful login, a recovery returns the cached token without a screen and
        // leaves out the canceled key.
        MFacebookManager.FacebookLogin(new String[0], true);
        assertSent("['Login',{'loginAnswer':true,'recoverySession':true,'accessToken':'tok'}]");
    }

    @Test
    public void logoutEndsTheLoginAndAnExpiredTokenIsNotLogged() throws Exception {
        loggedIn();
        assertTrue(MFacebookManager.FacebookIsLogged());
        MFacebookManager.FacebookLogout();
        settle(main);
        assertFalse(MFacebookManager.FacebookIsLogged());

        // The test name calls this token expired: the login screen returns RESULT_OK, yet
        // FacebookIsLogged must still be false.
        login(RESULT_OK, token("old").putExtra(CallbackManager.EXTRA_EXPIRES, 1L));
        assertFalse(MFacebookManager.FacebookIsLogged());
    }

    @Test
    public void reauthorizeDataAccessRenewsTheTokenUnderItsOwnTag() throws Exception {
        consent();
        // The token itself stays valid, but its data-access expiry has passed, which is what
        // FacebookIsDataAccessExpired reports.
        login(RESULT_OK, token("old").putExtra(CallbackManager.EXTRA_DATA_ACCESS_EXPIRES, 1L));
        assertTrue(MFacebookManager.FacebookIsDataAccessExpired());
        EngineLog.clear();

        MFacebookManager.FacebookReauthorizeDataAccess();
        Intent asked = answer(main, ACTION_LOGIN, RESULT_OK, token("tok"));
        // A reauthorization goes through the same login screen, marked only by EXTRA_REAUTHORIZE;
        // its result is tagged ReauthorizeDataAccess instead of Login.
        assertTrue(asked.getBooleanExtra(CallbackManager.EXTRA_REAUTHORIZE, false));
        assertSent("['ReauthorizeDataAccess',{'loginAnswer':true,'recoverySession':false,'canceled':false,'accessToken':'tok'}]");
        assertFalse(MFacebookManager.FacebookIsDataAccessExpired());
    }

    @Test
    public void loginAfterReauthorizationIsTaggedLoginAgain() throws Exception {
        loggedIn();
        MFacebookManager.FacebookReauthorizeDataAccess();
        // The canceled reauthorization's own message is cleared on the next line, so the check
        // below sees only the plain login's message.
        answer(main, ACTION_LOGIN, RESULT_CANCELED, null);
        EngineLog.clear();

        login(RESULT_CANCELED, null);
        // The Login tag is back, so the ReauthorizeDataAccess tag lasted only for the request that
        // asked for it.
        assertSent(CANCELLED);
    }

    @Test
    public void getAccountInfoAsksForTheFieldsAfterTheEqualsSign() throws Exception {
        loggedIn();
        // The path is cut at '?' into path me, and the text after '=' becomes the value of the
        // fields parameter.
        MFacebookManager.FacebookGetAccountInfo("me?fields=id,name");
        assertSent("['AccountInfo',{'method':'GET','path':'me','user_id':'42','parameters':{'fields':'id,name'},'error':false}]");
        MFacebookManager.FacebookLogout();
        // Once logged out, the reply carries only the error flag.
        MFacebookManager.FacebookGetAccountInfo("me?fields=id,name");
        assertSent("['AccountInfo',{'error':true}]");
    }

    @Test
    public void getFriendsSendsNoFieldsWithAPagingRequest() throws Exception {
        loggedIn();
        MFacebookManager.FacebookGetFriends("me/friends?fields=id");
        MFacebookManager.FacebookGetFriends("me/friends?fields=id&after_id=7");
        // A request holding after_id keeps its whole query in the path and sends empty parameters;
        // / appears as \/ in the JSON, written \\/ in Java.
        assertSent("['FriendsInfo',{'method':'GET','path':'me\\/friends?fields=id','user_id':'42','parameters':{'fields':'id'},'error':false}]",
                "['FriendsInfo',{'method':'GET','path':'me\\/friends?fields=id&after_id=7','user_id':'42','parameters':{},'error':false}]");
    }

    @Test
    public void getInvitablesFriendsAsksThePathBeforeTheQuestionMark() throws Exception {
        loggedIn();
        MFacebookManager.FacebookGetInvitablesFriends("me/invitable_friends?fields=id,picture");
        // Only the part before '?' is sent as the path, and the fields after '=' go into
        // parameters.
        assertSent("['InvitableFriends',{'method':'GET','path':'me\\/invitable_friends','user_id':'42','parameters':{'fields':'id,picture'}}]");
    }

    @Test
    public void getAllRequestsListsMineAndAnotherOwners() throws Exception {
        loggedIn();
        // An empty string stands for the player's own requests: path me/apprequests and owner me;
        // for 12345/apprequests the owner is the segment before the slash.
        MFacebookManager.FacebookGetAllRequests("");
        MFacebookManager.FacebookGetAllRequests("12345/apprequests");
        assertSent("['Requests',{'method':'GET','path':'me\\/apprequests','user_id':'42','parameters':{},'owner':'me'}]",
                "['Requests',{'method':'GET','path':'12345\\/apprequests','user_id':'42','parameters':{},'owner':'12345'}]");
    }

    @Test
    public void deleteRequestReportsTheOutcome() throws Exception {
        loggedIn();
        MFacebookManager.FacebookDeleteRequest("req-1");
        // Deleting succeeds while logged in, and reports an error once logged out.
        assertSent("['DeleteRequest',{'error':false}]");
        MFacebookManager.FacebookLogout();
        MFacebookManager.FacebookDeleteRequest("req-1");
        assertSent("['DeleteRequest',{'error':true}]");
    }

    @Test
    public void sendRequestOpensTheRequestScreen() throws Exception {
        // Only consent is needed here, not a login, for the request screen to open.
        consent();
        MFacebookManager.FacebookSendRequest(q(GIFT));
        Intent asked = answer(main, ACTION_GAME_REQUEST, RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_REQUEST_ID, "r1"));
        assertEquals("SEND", asked.getStringExtra(CallbackManager.EXTRA_ACTION_TYPE));
        assertEquals("gift", asked.getStringExtra(CallbackManager.EXTRA_OBJECT_ID));
        // The Method value send becomes action type SEND, and Recipients "1,2" is split on commas
        // into a list.
        assertEquals(Arrays.asList("1", "2"), asked.getStringArrayListExtra(CallbackManager.EXTRA_RECIPIENTS));
        assertSent("['SendRequest',{'error':false}]");
    }

    @Test
    public void sendAndAskForNeedAnObjectIdButOtherRequestsDoNot() throws Exception {
        consent();
        for (String method : new String[] {"send", "askfor"}) {
            // Blanking 'gift' empties objectId, and because "send" appears only in the Method
            // value, the replace swaps just the method.
            MFacebookManager.FacebookSendRequest(q(GIFT.replace("'gift'", "''").replace("send", method)));
            assertSent("['SendRequest',{'error':true}]");
        }
        // For send and askfor, an empty objectId produces an error at once and opens no screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        MFacebookManager.FacebookSendRequest(q(GIFT.replace("'gift'", "''").replace("send", "turn")));
        answer(main, ACTION_GAME_REQUEST, RESULT_CANCELED, null);
        // A method that needs no objectId still opens the screen, and a cancel there is reported
        // as canceled rather than as an error.
        assertSent("['SendRequest',{'error':false,'canceled':true}]");
    }

    @Test
    public void shareShowsTheShareDialog() throws Exception {
        consent();
        MFacebookManager.FacebookShare("https://example.com/game");
        Intent asked = answer(main, ACTION_SHARE, RESULT_OK, null);
        // The shared link reaches the dialog unchanged through EXTRA_LINK.
        assertEquals("https://example.com/game", asked.getStringExtra(CallbackManager.EXTRA_LINK));
        assertSent("['Share',{'error':false}]");
    }

    @Test
    public void shareOnATvAsksPublishPermissionThenPostsThroughShareApi() throws Exception {
        UiModeManager uiMode = (UiModeManager) main.getApplicationContext().getSystemService(Context.UI_MODE_SERVICE);
        // The TV mode is set before the first share, which then asks for publish permission
        // through a device-auth login instead of opening a share screen.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        loggedIn();
        MFacebookManager.FacebookShare("https://example.com/game");
        Intent asked = answer(main, ACTION_LOGIN, RESULT_OK, token("tok", "publish_actions"));
        assertEquals("DEVICE_AUTH", asked.getStringExtra(CallbackManager.EXTRA_LOGIN_BEHAVIOR));
        assertTrue(asked.getBooleanExtra(CallbackManager.EXTRA_PUBLISH, false));
        // The permission login reports its own result as an ordinary Login message.
        assertSent(LOGGED_IN);

        MFacebookManager.FacebookShare("https://example.com/game");
        // Once publish_actions is granted, a second share posts directly: the success message
        // arrives and no screen is started.
        assertSent("['Share',{'error':false}]");
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void publishWithGraphAsksPublishPermissionThenPosts() throws Exception {
        loggedIn();
        // Without a granted publish permission, the post first opens a publish login.
        MFacebookManager.FacebookPublishWithGraph("{\"message\":\"hi\"}");
        Intent asked = answer(main, ACTION_LOGIN, RESULT_OK, token("tok", "publish_actions"));
        assertTrue(asked.getBooleanExtra(CallbackManager.EXTRA_PUBLISH, false));
        // The reply here is the bare string FB_DIALOG_SUCCESS, not a tagged JSON array.
        assertSent("FB_DIALOG_SUCCESS");
    }

    @Test
    public void pendingGraphPostIsRetriedOnceAfterThePermissionLogin() throws Exception {
        loggedIn();
        MFacebookManager.FacebookPublishWithGraph("{\"message\":\"hi\"}");
        answer(main, ACTION_LOGIN, RESULT_OK, token("tok", "publish_actions"));
        login(RESULT_OK, token("tok"));
        // The post runs once, after the permission login; the later ordinary login brings only
        // LOGGED_IN and no second FB_DIALOG_SUCCESS.
        assertSent("FB_DIALOG_SUCCESS", LOGGED_IN);

        MFacebookManager.FacebookPublishWithGraph("{\"message\":\"hi\"}");
        // A canceled permission login sends no message at all, and the later canceled login does
        // not retry the post, so only CANCELLED arrives.
        answer(main, ACTION_LOGIN, RESULT_CANCELED, null);
        login(RESULT_CANCELED, null);
        assertSent(CANCELLED);
    }

    @Test
    public void appEventsReachTheLogger() throws Exception {
        consent();
        // App events are checked against Android's log through ShadowLog, not against EngineLog.
        MFacebookManager.FacebookLogPurchase(0.99f, "USD");
        MFacebookManager.FacebookLogCompletedTutorial("tut");
        MFacebookManager.FacebookLogSpentCredits(5f, "gems");
        MFacebookManager.FacebookLogAchievedLevel("3");
        MFacebookManager.FacebookLogEvent("custom");
        MFacebookManager.FacebookLogAddToCart("type", "sword", "USD");
        MFacebookManager.FacebookLogAddToWishlist("type", "shield", "USD");
        MFacebookManager.FacebookSetAutoLogAppEvents(false);
        settle(main);

        StringBuilder logged = new StringBuilder();
        // All log messages are joined with newlines, so that each expected fragment can be found
        // as a substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logged.append(item.msg).append('\n');
        // 0.99f is logged widened to a double, as 0.9900000095367432; "event custom\n" includes
        // the newline so that a custom event with trailing parameters would not match.
        for (String event : new String[] {"purchase 0.9900000095367432 USD", "event completed_tutorial {", "content_id=tut",
                "event spent_credits value 5.0", "content_id=gems", "event achieved_level {level=3}", "event custom\n",
                "event added_to_cart {", "content=sword", "event added_to_wishlist {", "content=shield",
                "setAutoLogAppEventsEnabled(false)"}) {
            // The missing fragment itself is used as the failure message.
            assertTrue(event, logged.toString().contains(event));
        }
    }
}
