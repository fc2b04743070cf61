// Stand-in for Play services' Scopes: the names of the OAuth scopes the code asks for.
package com.google.android.gms.common;

/**
 * Holds only PROFILE; Play services defines many more scopes.
 */
public final class Scopes
{
    public static final String PROFILE = "profile";

    private Scopes()
    {
    }
}
