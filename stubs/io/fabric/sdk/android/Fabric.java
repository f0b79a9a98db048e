/*
 * Stand-in for the Fabric SDK entry point, written for this project (not the vendor's code).
 * Nothing in the app starts Fabric, so it is never initialized.
 */
package io.fabric.sdk.android;

public class Fabric {

    public static boolean isInitialized() {
        return false;
    }
}
