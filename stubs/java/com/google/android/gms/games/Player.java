// Stand-in for Play Games' Player: the signed-in player, made from the account.
package com.google.android.gms.games;

/**
 * A class here; Play Games declares Player as an interface.
 */
public class Player
{
    private final String mPlayerId;
    private final String mDisplayName;

    Player(String playerId, String displayName)
    {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getPlayerId()
    {
        return mPlayerId;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }
}
