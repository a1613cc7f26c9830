// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services in need of repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
