/*
 * Holds the single SdkEnvironment for the process in a static field and offers request creation
 * and simple preference access on top of it. init must run before any other method, and each of
 * those methods checks that it has. A second init only logs a warning and keeps the first
 * environment.
 */
package video.ads.api;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import spotx.env.SdkContext;
import spotx.env.api.SdkEnvironment;
import video.ads.core.util.Analytics;
import video.ads.core.util.Checks;
import video.sdk.core.util.Logger;

public final class VideoAdSdk
{
    @NonNull
    public static final String version = "3.1.1";
    public static final String TAG = "c";
    /**
     * Null until init succeeds; every accessor below depends on it.
     */
    public static SdkEnvironment sdk;

    public static void init(@NonNull Context ctx)
    {
        Checks.check(ctx != null, "Context must not be null");
        if (sdk == null)
        {
            // Built from the application context rather than from the context passed in.
            sdk = new SdkContext(ctx.getApplicationContext());
            Analytics.sendEvent(sdk, "launch", null);
        }
        else
        {
            Logger.warn(TAG, "AdKit has already been initialized!");
        }
    }

    public static AdRequest createRequest(String channelId)
    {
        Checks.check(sdk != null, "AdKit has not been initialized!");
        return new AdRequest(sdk, channelId);
    }

    public static String getString(@NonNull String key)
    {
        Checks.check(sdk != null, "AdKit has not been initialized!");
        // A missing key reads as an empty string here and as false in getBoolean.
        return sdk.getPrefs().getString(key, "");
    }

    public static Boolean getBoolean(@NonNull String key)
    {
        Checks.check(sdk != null, "AdKit has not been initialized!");
        return sdk.getPrefs().getBoolean(key, false);
    }

    public static void setString(@NonNull String name, @Nullable String value)
    {
        Checks.check(sdk != null, "AdKit has not been initialized!");
        SharedPreferences.Editor editor = sdk.getPrefs().edit();
        // A null value for a key that is present removes the key; otherwise the value, null
        // included, is put as given.
        if (value == null && sdk.getPrefs().contains(name))
        {
            editor.remove(name);
        }
        else
        {
            editor.putString(name, value);
        }
        // apply writes asynchronously, unlike the commit used in AdRequest.setHttpsPreference.
        editor.apply();
    }

    public static void setBoolean(@NonNull String name, boolean value)
    {
        Checks.check(sdk != null, "AdKit has not been initialized!");
        SharedPreferences.Editor editor = sdk.getPrefs().edit();
        editor.putBoolean(name, value);
        editor.apply();
    }
}
