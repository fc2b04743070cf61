/*
 * Connects the activity to Google Play Games and reports the sign-in state to native code. The
 * constructor configures sign-in, optionally with a server auth code and ID token, and signs in
 * silently when an account is already known; the host activity has to forward its activity results
 * to handleOnActivityResult so that interactive sign-in and the game UIs complete. A successful
 * sign-in creates the games clients, and a failure or sign-out clears them. The reporting and
 * display methods check those client fields and do nothing while they are null, so calls made
 * before sign-in are dropped rather than queued. Every sign-in outcome reaches native code as a
 * "login" callback on the GL thread.
 */
package com.selmelia.mengine.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class MGameCenterHelper
{
    /**
     * Request codes that startActivityForResult uses here and that handleOnActivityResult matches
     * against.
     */
    private final static int RC_SIGN_IN = 9001;
    private final static int RC_ACHIEVEMENTS = 5001;
    private final static int RC_LEADERBOARDS = 5002;

    /**
     * Status values sent with the native "login" callback.
     */
    private final static int GAMECENTER_SUCCESS = 0;
    private final static int GAMECENTER_ERROR = 1;

    private GoogleSignInClient mGoogleSignInClient = null;

    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;
    private EventsClient mEventsClient = null;
    private PlayersClient mPlayersClient = null;
    private GamesClient mGamesClient = null;
    /**
     * Empty until a sign-in succeeds, and reset to empty by onDisconnected.
     */
    private String mPlayerId = "";
    private String mServerAuthCode = "";
    private String mIdToken = "";

    private Activity mMainActivity = null;

    /**
     * Must receive the activity that forwards its results to handleOnActivityResult; sign-in
     * results, popups and game screens are all tied to it.
     */
    public MGameCenterHelper(Activity mainActivity)
    {
        mMainActivity = mainActivity;

        GoogleSignInOptions.Builder googleSignInOptionsBuilder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        try
        {
            ApplicationInfo info = mMainActivity.getPackageManager().
                    getApplicationInfo(mMainActivity.getPackageName(), PackageManager.GET_META_DATA);

            // The server auth code, ID token and profile scope are requested only when the
            // manifest meta-data holds a non-empty web client id; otherwise the token getters stay
            // empty.
            String webClientId = info.metaData.getString("MGAMECENTER_WEBCLIENT_ID");
            if (webClientId != null && !webClientId.isEmpty())
            {
                googleSignInOptionsBuilder.requestServerAuthCode(webClientId);
                googleSignInOptionsBuilder.requestIdToken(webClientId);
                googleSignInOptionsBuilder.requestScopes(new Scope(Scopes.PROFILE));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        // The client exists from here on, so the sign-in and sign-out methods can be called on any
        // constructed instance.
        mGoogleSignInClient = GoogleSignIn.getClient(mMainActivity, googleSignInOptionsBuilder.build());

        // Only a device that already has a signed-in account attempts silent sign-in; otherwise no
        // login callback is sent until startSignInIntent is used.
        if (isSignedIn())
        {
            signInSilently();
        }
    }

    /**
     * Handles sign-in results and results from the achievements and leaderboard screens; other
     * request codes are ignored.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == RC_SIGN_IN)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            // Stores the tokens before onConnected runs, so they are readable as soon as native
            // code gets the success callback.
            if (result != null && result.isSuccess() && result.getSignInAccount() != null)
            {
                mServerAuthCode = result.getSignInAccount().getServerAuthCode();
                mIdToken = result.getSignInAccount().getIdToken();

                onConnected(result.getSignInAccount());
            }
            else
            {
                onDisconnected();
            }
        }
        else if (requestCode == RC_ACHIEVEMENTS || requestCode == RC_LEADERBOARDS)
        {
            // The games UI reports a stale session with this code; signing out clears the clients
            // and sends the error callback.
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                signOut();
            }
        }
    }

    public String getPlayerId()
    {
        return mPlayerId;
    }

    /**
     * The token is null when it was not requested in the constructor, and it is returned here as
     * "".
     */
    public String getServerAuthCode()
    {
        if (mServerAuthCode == null)
            return "";

        return mServerAuthCode;
    }

    public String getIdToken()
    {
        if (mIdToken == null)
            return "";

        return mIdToken;
    }

    /**
     * Succeeds without showing UI only when the account has already granted access; either outcome
     * reaches native code through onConnected or onDisconnected.
     */
    private void signInSilently()
    {
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(mMainActivity,
                new OnCompleteListener<GoogleSignInAccount>()
                {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task)
                    {
                        if (task.isSuccessful() && task.getResult() != null)
                        {
                            GoogleSignInAccount signedInAccount = task.getResult();
                            mServerAuthCode = task.getResult().getServerAuthCode();
                            mIdToken = task.getResult().getIdToken();

                            onConnected(signedInAccount);
                        }
                        else
                        {
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * The result comes back through handleOnActivityResult under RC_SIGN_IN.
     */
    public void startSignInIntent()
    {
        Intent intent = mGoogleSignInClient.getSignInIntent();
        mMainActivity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Native code receives the error "login" callback once sign-out completes, whatever the task's
     * outcome.
     */
    public void signOut()
    {
        mGoogleSignInClient.signOut().addOnCompleteListener(mMainActivity, new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(Task<Void> task)
            {
                onDisconnected();
            }
        });
    }

    /**
     * Checks only whether a last-signed-in account is cached, not whether the games clients have
     * been created yet.
     */
    public boolean isSignedIn()
    {
        return GoogleSignIn.getLastSignedInAccount(mMainActivity) != null;
    }

    /**
     * There is no incremental progress: only a value above 99.99 unlocks, so 50 does nothing and
     * 100 unlocks the achievement.
     */
    public void reportAchievementsProgress(final String aId, final float aProgress)
    {
        if (isSignedIn() && mAchievementsClient != null && aProgress > 99.99f)
        {
            mAchievementsClient.unlock(aId);
        }
    }

    /**
     * Gated only on the client being present, not on isSignedIn; the screen's result returns under
     * RC_ACHIEVEMENTS.
     */
    public void showAchievements()
    {
        if (mAchievementsClient != null)
        {
            mAchievementsClient.getAchievementsIntent().addOnSuccessListener(
                    new OnSuccessListener<Intent>()
                    {
                        @Override
                        public void onSuccess(Intent intent)
                        {
                            mMainActivity.startActivityForResult(intent, RC_ACHIEVEMENTS);
                        }
                    });
        }
    }

    /**
     * Submits the score with no completion handling, so a failed submission is not reported.
     */
    public void reportLeaderboardScore(String aId, long aScore)
    {
        if (isSignedIn() && mLeaderboardsClient != null)
        {
            mLeaderboardsClient.submitScore(aId, aScore);
        }
    }

    public void showLeaderboard(String aId)
    {
        if (mLeaderboardsClient != null)
        {
            mLeaderboardsClient.getLeaderboardIntent(aId).addOnSuccessListener(
                    new OnSuccessListener<Intent>()
                    {
                        @Override
                        public void onSuccess(Intent intent)
                        {
                            mMainActivity.startActivityForResult(intent, RC_LEADERBOARDS);
                        }
                    });
        }
    }

    /**
     * Adds aInc to the event's count when signed in with a live client; otherwise the increment is
     * lost.
     */
    public void reportEvent(final String aId, int aInc)
    {
        if (isSignedIn() && mEventsClient != null)
        {
            mEventsClient.increment(aId, aInc);
        }
    }

    /**
     * Builds the game clients for the account and attaches popups to the content view. Native code
     * gets the success callback only after both the player and the player id have loaded, and
     * mPlayerId is set before that callback; if either fails, it gets the error callback.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount)
    {
        mAchievementsClient = Games.getAchievementsClient(mMainActivity, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(mMainActivity, googleSignInAccount);
        mEventsClient = Games.getEventsClient(mMainActivity, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(mMainActivity, googleSignInAccount);
        mGamesClient = Games.getGamesClient(mMainActivity, googleSignInAccount);
        // Popups such as the sign-in banner are drawn over the activity's content view.
        mGamesClient.setViewForPopups(mMainActivity.findViewById(android.R.id.content));

        // Once the current player is loaded, fetch its id and report the login
        Task<Player> playerTask = mPlayersClient.getCurrentPlayer();
        playerTask.addOnCompleteListener(new OnCompleteListener<Player>()
        {
            @Override
            public void onComplete(final Task<Player> task)
            {
                if (task.isSuccessful())
                {
                    // The success listener stores the id and reports success; the separate
                    // complete listener below covers the failure path.
                    Task<String> playerIdTask = mPlayersClient.getCurrentPlayerId();
                    playerIdTask.addOnSuccessListener(new OnSuccessListener<String>()
                    {
                        @Override
                        public void onSuccess(String id)
                        {
                            mPlayerId = id;
                            MEngineHelper.runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    MEngineActivity.nativeGameCenterCallback("login", GAMECENTER_SUCCESS);
                                }
                            });
                        }
                    }).addOnCompleteListener(new OnCompleteListener<String>()
                    {
                        @Override
                        public void onComplete(Task<String> idTask)
                        {
                            // Only a failed id fetch resets the state; a successful one was
                            // already reported by the listener above.
                            if (!idTask.isSuccessful())
                                onDisconnected();
                        }
                    });
                }
                else
                {
                    onDisconnected();
                }
            }
        });
    }

    /**
     * Nulls the clients so the reporting methods become no-ops and clears the player id and tokens,
     * then notifies native code on the GL thread.
     */
    private void onDisconnected()
    {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mEventsClient = null;
        mPlayersClient = null;
        mGamesClient = null;
        mPlayerId = "";
        mServerAuthCode = "";
        mIdToken = "";

        MEngineHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                MEngineActivity.nativeGameCenterCallback("login", GAMECENTER_ERROR);
            }
        });
    }
}
