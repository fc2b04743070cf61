// Stand-in for Play services' GoogleSignInClient: the sign-in screen's intent, silent sign-in with
// the kept account, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient
{
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options)
    {
        mOptions = options;
    }

    /**
     * Names the sign-in screen and says what it is asked for; its answer goes through
     * Auth.GoogleSignInApi.getSignInResultFromIntent.
     */
    public Intent getSignInIntent()
    {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_SCOPES, mOptions.mScopes.toArray(new String[0]));
        if (mOptions.mServerAuthCodeClientId != null)
        {
            intent.putExtra(GoogleSignIn.EXTRA_REQUEST_SERVER_AUTH_CODE,
                    mOptions.mServerAuthCodeClientId);
        }
        if (mOptions.mIdTokenClientId != null)
        {
            intent.putExtra(GoogleSignIn.EXTRA_REQUEST_ID_TOKEN, mOptions.mIdTokenClientId);
        }
        return intent;
    }

    /**
     * Succeeds with the kept account; fails when nobody is signed in.
     */
    public Task<GoogleSignInAccount> silentSignIn()
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null)
        {
            // Fails with an IllegalStateException, where the real client fails with an
            // ApiException whose status code is SIGN_IN_REQUIRED.
            return Task.failLater(new IllegalStateException("SIGN_IN_REQUIRED: nobody is signed in"));
        }
        return Task.succeedLater(account);
    }

    public Task<Void> signOut()
    {
        GoogleSignIn.setSignedInAccount(null);
        return Task.succeedLater(null);
    }
}
