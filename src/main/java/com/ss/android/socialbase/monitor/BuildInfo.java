/*
 * Fixed build settings held as static final constants, so code that reads them gets the values
 * copied in when that code is compiled.
 */
package com.ss.android.socialbase.monitor;

// Build configuration constants of the monitor library.
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ss.android.socialbase.monitor";
    public static final String BUILD_TYPE = "release";
    /**
     * FLAVOR joins the two values below: FLAVOR_mode "normal" and FLAVOR_channel "i18n" with its
     * first letter raised.
     */
    public static final String FLAVOR = "normalI18n";
    public static final String FLAVOR_mode = "normal";
    public static final String FLAVOR_channel = "i18n";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}
