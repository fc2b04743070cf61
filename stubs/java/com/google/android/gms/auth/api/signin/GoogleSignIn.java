// Stand-in for Play services' GoogleSignIn: makes sign-in clients and keeps the signed-in account
// for the process (nobody until a sign-in result brings one). Whoever answers the sign-in screen
// puts the account in the result intent under the EXTRA_ names below.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn
{
    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    /** Sign-in intent: the web client id a server auth code is asked for (absent if not). */
    public static final String EXTRA_REQUEST_SERVER_AUTH_CODE =
            "com.google.android.gms.auth.api.signin.REQUEST_SERVER_AUTH_CODE";
    /** Sign-in intent: the web client id an ID token is asked for (absent if not). */
    public static final String EXTRA_REQUEST_ID_TOKEN =
            "com.google.android.gms.auth.api.signin.REQUEST_ID_TOKEN";
    /** Sign-in intent: the requested scopes (String[]). */
    public static final String EXTRA_REQUEST_SCOPES =
            "com.google.android.gms.auth.api.signin.REQUEST_SCOPES";

    /** Result intent: the account id; without it the sign-in failed. */
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.ACCOUNT_ID";
    /** Result intent: the account's display name. */
    public static final String EXTRA_DISPLAY_NAME =
            "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
    /** Result intent: the ID token. */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";
    /** Result intent: the server auth code. */
    public static final String EXTRA_SERVER_AUTH_CODE =
            "com.google.android.gms.auth.api.signin.SERVER_AUTH_CODE";

    private static GoogleSignInAccount sAccount = null;

    private GoogleSignIn()
    {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        // The context is ignored and the account lives only in memory, so it is gone after a
        // restart; the real GoogleSignIn keeps it in the app's storage across restarts.
        return sAccount;
    }

    static synchronized void setSignedInAccount(GoogleSignInAccount account)
    {
        sAccount = account;
    }
}
