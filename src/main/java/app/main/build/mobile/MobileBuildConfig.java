/*
 * Fixed build values for the mobile app; unlike the other two configs it adds appType and platform
 * strings and keeps no build time. Of its three flags only isOfficial is true.
 */
package app.main.build.mobile;

public final class MobileBuildConfig {
    public static final String appType = "mobile";
    public static final String applicationId = "com.example.streamapp.mobile";
    public static final String buildType = "release";
    public static final String flavor = "mobileAndroid";
    public static final boolean isDebug = false;
    public static final boolean isOfficial = true;
    public static final boolean isTest = false;
    public static final String platform = "android";
    public static final int versionCode = 221226;
    public static final String versionName = "1.0.3";
}
