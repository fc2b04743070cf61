// Stand-in for the Facebook SDK's LoginBehavior: how the login screen signs the user in.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * Only DEVICE_AUTH, unlike the SDK's enum, which has several more behaviors.
     */
    DEVICE_AUTH
}
