// Stand-in for Google Play services' checked exception for "Play services missing on this device".
package com.google.android.gms.common;

/**
 * Carries no errorCode, unlike Play services.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
