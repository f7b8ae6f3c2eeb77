/*
 * Holds fixed build values for the core app: package id, build time, release type, flavor, four
 * flags and version numbers; of the flags only isOfficial is true.
 */
package app.base;

import java.util.Date;

public final class CoreBuildConfig {
    public static final String applicationId = "com.example.coreapp";
    /**
     * Epoch milliseconds; the Date object is created once, when the class is initialised.
     */
    public static final Date buildTime = new Date(1643124911299L);
    public static final String buildType = "release";
    public static final String flavor = "mobile";
    public static final boolean isDebug = false;
    public static final boolean isOfficial = true;
    public static final boolean isStaging = false;
    public static final boolean isTest = false;
    public static final int versionCode = 4;
    public static final String versionName = "4.0.0";
}
