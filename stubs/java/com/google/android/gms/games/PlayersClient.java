// Stand-in for Play Games' PlayersClient: the current player and its id, from the account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient
{
    private final Activity mActivity;
    private final GoogleSignInAccount mAccount;

    PlayersClient(Activity activity, GoogleSignInAccount account)
    {
        mActivity = activity;
        mAccount = account;
    }

    public Task<Player> getCurrentPlayer()
    {
        if (!Games.isSignedIn(mActivity, mAccount))
        {
            return Task.failLater(Games.signInRequired());
        }
        // The player id is the account id here; Play Games gives each player a separate id.
        return Task.succeedLater(new Player(mAccount.getId(), mAccount.getDisplayName()));
    }

    public Task<String> getCurrentPlayerId()
    {
        if (!Games.isSignedIn(mActivity, mAccount))
        {
            return Task.failLater(Games.signInRequired());
        }
        return Task.succeedLater(mAccount.getId());
    }
}
