/*
 * Fixed build values for the cast app, laid out like the core config but with no isStaging flag;
 * of its three flags only isOfficial is true.
 */
package app.main.build.cast;

import java.util.Date;

public final class CastBuildConfig {
    public static final String applicationId = "com.example.castapp";
    public static final Date buildTime = new Date(1643124911245L);
    public static final String buildType = "release";
    public static final String flavor = "mobile";
    public static final boolean isDebug = false;
    public static final boolean isOfficial = true;
    public static final boolean isTest = false;
    public static final int versionCode = 1;
    public static final String versionName = "1.0.0";
}
