// Stand-in for the Facebook SDK's LoginResult: a successful login, whose token is now current.
package com.facebook.login;

public class LoginResult {
    /**
     * Carries nothing, unlike the SDK's LoginResult, which holds the access token and the granted
     * and denied permissions.
     */
    LoginResult() {
    }
}
