/*
 * Gathers the device fields of an ad search from the context and SDK environment given to the
 * constructor. The network type comes from ConnectivityManager, the OS and hardware from Build,
 * and the country and language from the default Locale. The carrier comes from TelephonyManager,
 * the position from the environment's location provider, and the screen size in pixels from the
 * display metrics. Each getter reads its source again on every call, and nothing is cached between
 * searches.
 */
package video.sdk.core.util.info;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

import spotx.env.api.SdkEnvironment;

/** The device fields of an ad search (OpenRTB names). */
public class DeviceInfo {
    public final SdkEnvironment sdk;
    public final Context context;

    public DeviceInfo(SdkEnvironment sdk) {
        this.sdk = sdk;
        this.context = sdk.getContext();
    }

    /** OpenRTB connection type: 0 unknown, 1 ethernet, 2 wifi, 3 cellular. */
    public int getConnectionType() {
        // A missing ConnectivityManager and a missing active network both reach the null check and
        // give 0 (unknown).
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }
        // Any other network type falls to the default 0; for example, TYPE_WIFI gives 2 and
        // TYPE_MOBILE gives 3.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            default:
                return 0;
        }
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getMake() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The network operator's name, or null when there is none. */
    public String getCarrier() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        // An empty operator name is also turned into null, so callers test only for null.
        return name == null || name.isEmpty() ? null : name;
    }

    /** 0 when no location is known. */
    public double getLatitude() {
        // Latitude and longitude each ask the provider separately, so they can come from two
        // different fixes. Without a location, each returns 0.0.
        Location location = sdk.getLocationProvider().getLocation();
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = sdk.getLocationProvider().getLocation();
        return location == null ? 0.0 : location.getLongitude();
    }

    public int getWidth() {
        // These are pixels, not dp, taken from the resources' current display metrics.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
