// Stand-in for Play services' Scope: one OAuth scope that a sign-in asks for.
package com.google.android.gms.common.api;

public final class Scope
{
    private final String mScopeUri;

    public Scope(String scopeUri)
    {
        // No check for a null or empty scope, unlike Play services, which throws.
        mScopeUri = scopeUri;
    }

    /**
     * Read by the sign-in stand-in to list the requested scopes in the sign-in intent.
     */
    public String getScopeUri()
    {
        return mScopeUri;
    }
}
