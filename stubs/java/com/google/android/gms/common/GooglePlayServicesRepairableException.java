// Stand-in for Google Play services' checked exception for "Play services need an update or repair".
package com.google.android.gms.common;

/**
 * No status code or repair intent, unlike Play services.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
