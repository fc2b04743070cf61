// Stand-in for Play Games' Games entry point: makes the game clients for a signed-in account.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
    private Games()
    {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        return new AchievementsClient(activity, account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        return new LeaderboardsClient(activity, account);
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account)
    {
        return new EventsClient(activity, account);
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
    {
        return new PlayersClient(activity, account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
    {
        // The activity and account are ignored here, unlike Play services, which ties the client
        // to them.
        return new GamesClient();
    }

    /**
     * A client works only while its account is the signed-in one.
     */
    static boolean isSignedIn(Context context, GoogleSignInAccount account)
    {
        GoogleSignInAccount current = GoogleSignIn.getLastSignedInAccount(context);
        return current != null && current.getId().equals(account.getId());
    }

    static Exception signInRequired()
    {
        // Play services fails such calls with an ApiException carrying the SIGN_IN_REQUIRED
        // status; this stub uses an IllegalStateException instead.
        return new IllegalStateException("SIGN_IN_REQUIRED: the account is not signed in");
    }
}
