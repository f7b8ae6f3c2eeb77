package video.sdk.core.util.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import spotx.env.api.SdkEnvironment;

/** The host app's name, version and package, as sent with an ad search. */
public class AppInfo {
    public final Context context;

    public AppInfo(SdkEnvironment sdk) {
        this.context = sdk.getContext();
    }

    public String getName() {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** The versionName, or "" when the package manager does not know the app. */
    public String getVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getBundle() {
        return context.getPackageName();
    }

    /** Appended to the advertising id before hashing, so the uid differs between apps. */
    public String getUidSuffix() {
        return context.getPackageName();
    }
}
