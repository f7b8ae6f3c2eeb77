package spotx;

/**
 * This class contains version, build type, and environment info.
 */
public final class SdkInfo {
    /** Package name of the SDK. */
    public static final String PACKAGE_NAME = "com.spotxchange";

    /** Build type. e.g. debug, release */
    public static final String BUILD_TYPE = "release";

    /** SDK Flavor (aka environment.) */
    public static final String FLAVOR = "";

    /** Is this SDK a debug build? */
    public static final boolean DEBUG = false;

    /** SDK version name. */
    public static final String VERSION_NAME = "3.1.1";

    /** Android version code. Suitable for use in comparisons. */
    public static final int VERSION_CODE = 2016101016;
}
