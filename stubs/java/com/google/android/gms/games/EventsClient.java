// Stand-in for Play Games' EventsClient: keeps the player's event counts for the process.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public class EventsClient
{
    /** Player id -> event id -> count. */
    private static final Map<String, Map<String, Long>> sCounts = new HashMap<>();

    private final Activity mActivity;
    private final GoogleSignInAccount mAccount;

    EventsClient(Activity activity, GoogleSignInAccount account)
    {
        mActivity = activity;
        mAccount = account;
    }

    /**
     * Stand-in only, for tests: how far the player's event has been incremented (0 if never).
     */
    public static synchronized long getEventCount(String playerId, String eventId)
    {
        Map<String, Long> counts = sCounts.get(playerId);
        Long count = counts == null ? null : counts.get(eventId);
        return count == null ? 0 : count;
    }

    /**
     * Dropped while the account is not signed in, as the service drops it.
     */
    public void increment(String eventId, int incrementAmount)
    {
        if (!Games.isSignedIn(mActivity, mAccount))
        {
            return;
        }
        synchronized (EventsClient.class)
        {
            Map<String, Long> counts = sCounts.get(mAccount.getId());
            if (counts == null)
            {
                counts = new HashMap<>();
                sCounts.put(mAccount.getId(), counts);
            }
            Long count = counts.get(eventId);
            counts.put(eventId, (count == null ? 0 : count) + incrementAmount);
        }
    }
}
