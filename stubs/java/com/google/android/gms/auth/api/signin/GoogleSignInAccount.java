// Stand-in for Play services' GoogleSignInAccount: the signed-in account with the tokens the
// sign-in screen gave.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
    private final String mId;
    private final String mDisplayName;
    private final String mIdToken;
    private final String mServerAuthCode;

    GoogleSignInAccount(String id, String displayName, String idToken, String serverAuthCode)
    {
        mId = id;
        mDisplayName = displayName;
        mIdToken = idToken;
        mServerAuthCode = serverAuthCode;
    }

    /**
     * Read by the Play Games stand-in: the player id comes from it.
     */
    public String getId()
    {
        return mId;
    }

    /**
     * Read by the Play Games stand-in for the player's name.
     */
    public String getDisplayName()
    {
        return mDisplayName;
    }

    public String getIdToken()
    {
        return mIdToken;
    }

    public String getServerAuthCode()
    {
        return mServerAuthCode;
    }
}
