// Stand-in for Play services' GoogleSignInApi: reads the sign-in screen's answer from its result
// intent and keeps the account it carries as the signed-in one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi
{
    public GoogleSignInApi()
    {
    }

    /**
     * Null for a null intent; a failed result when the intent carries no account id
     * (GoogleSignIn.EXTRA_ACCOUNT_ID); otherwise a successful one, and the account signs in.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data)
    {
        if (data == null)
        {
            return null;
        }

        String id = data.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT_ID);
        if (id == null || id.isEmpty())
        {
            return new GoogleSignInResult(null);
        }

        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN),
                data.getStringExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE));
        GoogleSignIn.setSignedInAccount(account);
        return new GoogleSignInResult(account);
    }
}
