// Stand-in for Play Games' AchievementsClient: keeps the player's unlocked achievements for the
// process and gives the intent of the achievements screen.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient
{
    /** Action of the achievements screen's intent. */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    /**
     * Unlocks live only in this static map for the life of the process; the real client sends them
     * to the Play Games service.
     */
    private static final Map<String, Set<String>> sUnlocked = new HashMap<>();

    private final Activity mActivity;
    private final GoogleSignInAccount mAccount;

    AchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        mActivity = activity;
        mAccount = account;
    }

    /**
     * Stand-in only, for tests: the achievements the player has unlocked.
     */
    public static synchronized Set<String> getUnlockedAchievements(String playerId)
    {
        Set<String> unlocked = sUnlocked.get(playerId);
        return unlocked == null ? new HashSet<String>() : new HashSet<>(unlocked);
    }

    /**
     * Dropped while the account is not signed in, as the service drops it.
     */
    public void unlock(String id)
    {
        if (!Games.isSignedIn(mActivity, mAccount))
        {
            return;
        }
        synchronized (AchievementsClient.class)
        {
            Set<String> unlocked = sUnlocked.get(mAccount.getId());
            if (unlocked == null)
            {
                unlocked = new HashSet<>();
                sUnlocked.put(mAccount.getId(), unlocked);
            }
            unlocked.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent()
    {
        if (!Games.isSignedIn(mActivity, mAccount))
        {
            return Task.failLater(Games.signInRequired());
        }
        return Task.succeedLater(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
