// Stand-in for Play Games' GamesActivityResultCodes: result codes of the Play Games screens.
package com.google.android.gms.games;

/**
 * Only this code is defined here; the real class has more.
 */
public final class GamesActivityResultCodes
{
    /** The screen found the player signed out of Play Games; the game should sign in again. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes()
    {
    }
}
