// Stand-in for Play services' GoogleSignInResult: the outcome of the sign-in screen.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult
{
    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account)
    {
        mAccount = account;
    }

    /**
     * Success here means only a non-null account, not a Status as in Play services.
     */
    public boolean isSuccess()
    {
        return mAccount != null;
    }

    public GoogleSignInAccount getSignInAccount()
    {
        return mAccount;
    }
}
