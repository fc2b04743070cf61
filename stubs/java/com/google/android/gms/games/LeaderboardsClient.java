// Stand-in for Play Games' LeaderboardsClient: keeps the player's best (highest) score per
// leaderboard for the process and gives the intent of a leaderboard's screen.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
    /** Action of a leaderboard screen's intent. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    /** The leaderboard id in that intent. */
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    /** Player id -> leaderboard id -> best score. */
    private static final Map<String, Map<String, Long>> sScores = new HashMap<>();

    private final Activity mActivity;
    private final GoogleSignInAccount mAccount;

    LeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        mActivity = activity;
        mAccount = account;
    }

    /**
     * Stand-in only, for tests: the player's best score on the leaderboard, or null if none.
     */
    public static synchronized Long getBestScore(String playerId, String leaderboardId)
    {
        Map<String, Long> scores = sScores.get(playerId);
        return scores == null ? null : scores.get(leaderboardId);
    }

    /**
     * Dropped while the account is not signed in, as the service drops it.
     */
    public void submitScore(String leaderboardId, long score)
    {
        if (!Games.isSignedIn(mActivity, mAccount))
        {
            return;
        }
        synchronized (LeaderboardsClient.class)
        {
            Map<String, Long> scores = sScores.get(mAccount.getId());
            if (scores == null)
            {
                scores = new HashMap<>();
                sScores.put(mAccount.getId(), scores);
            }
            Long best = scores.get(leaderboardId);
            // A higher score always wins here, while the Play Games service follows each
            // leaderboard's configured order, where lower can be better.
            if (best == null || score > best)
            {
                scores.put(leaderboardId, score);
            }
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId)
    {
        if (!Games.isSignedIn(mActivity, mAccount))
        {
            return Task.failLater(Games.signInRequired());
        }
        return Task.succeedLater(new Intent(ACTION_SHOW_LEADERBOARD)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }
}
