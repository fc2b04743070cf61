// Stand-in for Play services' GoogleSignInOptions: what a sign-in asks for (scopes, and the web
// client ids an ID token and a server auth code are asked for).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(
            new LinkedHashSet<>(Collections.singleton(
                    "https://www.googleapis.com/auth/games_lite")), null, null);

    final Set<String> mScopes;
    final String mServerAuthCodeClientId;
    final String mIdTokenClientId;

    private GoogleSignInOptions(Set<String> scopes, String serverAuthCodeClientId,
                                String idTokenClientId)
    {
        mScopes = scopes;
        mServerAuthCodeClientId = serverAuthCodeClientId;
        mIdTokenClientId = idTokenClientId;
    }

    public static final class Builder
    {
        private final Set<String> mScopes;
        private String mServerAuthCodeClientId;
        private String mIdTokenClientId;

        public Builder(GoogleSignInOptions options)
        {
            mScopes = new LinkedHashSet<>(options.mScopes);
            mServerAuthCodeClientId = options.mServerAuthCodeClientId;
            mIdTokenClientId = options.mIdTokenClientId;
        }

        public Builder requestServerAuthCode(String serverClientId)
        {
            // Replaces any earlier client id, where the real builder throws
            // IllegalArgumentException when given a server client id different from one already
            // set.
            mServerAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestIdToken(String serverClientId)
        {
            mIdTokenClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes)
        {
            mScopes.add(scope.getScopeUri());
            for (Scope more : scopes)
            {
                mScopes.add(more.getScopeUri());
            }
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(new LinkedHashSet<>(mScopes), mServerAuthCodeClientId,
                    mIdTokenClientId);
        }
    }
}
