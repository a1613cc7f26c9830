/*
 * Holds one int constant, assigned once in a static initializer.
 */
package org.fentavik;

public final class AdMobConstants {

    // Test devices
    public static final int admob_test_devices;

    static {
        admob_test_devices = 2130903041;
    }
}
