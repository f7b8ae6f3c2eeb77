/*
 * Collects request parameters in a JSONObject through chained with... calls, then picks a loader
 * by the requested duration or count and submits it to the SDK's thread pool, returning a Future
 * of the resulting AdBreak. The retry count is read from shared preferences when the request is
 * created.
 */
package video.ads.api;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Future;

import video.ads.core.callback.AdCallback;
import spotx.env.api.SdkEnvironment;
import ad.loader.CountedAdLoader;
import ad.loader.TimedAdLoader;
import video.ads.core.util.Checks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds ad request parameters and submits ad requests for loading.
 */
public class AdRequest
{
    public static final String TAG = "e";
    public final String channelId;
    public JSONObject params;
    public SdkEnvironment sdk;
    public boolean prefetch;
    public int retries;
    public AdCallback callback;

    public AdRequest(@NonNull SdkEnvironment sdk, @NonNull String channelId)
    {
        Checks.check(!channelId.isEmpty(), "A valid channel ID is required");
        this.sdk = sdk;
        this.channelId = channelId;
        this.prefetch = false;
        // Reads the "sab.loader_retries" preference once, at construction; an absent key gives 0.
        this.retries = sdk.getPrefs().getInt("sab.loader_retries", 0);
        this.params = new JSONObject();
    }

    private AdRequest putParam(@NonNull String name, @NonNull Object value)
    {
        Checks.check(name != null, "name must not be null");
        Checks.check(value != null, "value must not be null");

        try
        {
            params.put(name, value);
        }
        catch (JSONException e)
        {
            // A failed put is only logged: the parameter is left out and the builder is still
            // returned, so chaining goes on.
            Log.w(TAG, "Unable to set parameter " + name, e);
        }
        return this;
    }

    public void setHttpsPreference(boolean useHttps)
    {
        SharedPreferences.Editor editor = sdk.getPrefs().edit();
        editor.putBoolean("network_request.use_https", useHttps);
        // commit writes synchronously, and its boolean result is ignored here.
        editor.commit();
    }

    // Parameter builder methods
    public AdRequest withBoolean(@NonNull String name, boolean value)
    {
        // The value is stored as a string: true becomes "1" and false becomes "0".
        return withParam(name, (value) ? "1" : "0");
    }

    public AdRequest withFloat(@NonNull String name, float value)
    {
        // For example, 2.5f becomes "2.5".
        return withParam(name, Float.toString(value));
    }

    public AdRequest withParam(@NonNull String name, @NonNull String value)
    {
        return putParam(name, value);
    }

    public AdRequest withArray(@NonNull String name, @NonNull String[] values)
    {
        // The values are added as a JSON array of the given strings, in their given order.
        return putParam(name, new JSONArray(Arrays.asList(values)));
    }

    public AdRequest withCustomParam(@NonNull String key, @NonNull String value)
    {
        Checks.check(key != null, "Name must not be null");
        // For example, the key "genre" is stored under the name "custom[genre]"; Locale.ENGLISH
        // keeps the formatting independent of the device locale.
        return withParam(String.format(Locale.ENGLISH, "custom[%s]", key), value);
    }

    public AdRequest withCustomArray(@NonNull String key, @NonNull String[] values)
    {
        Checks.check(key != null, "Name must not be null");
        return putParam(String.format(Locale.ENGLISH, "custom[%s]", key), new JSONArray(Arrays.asList(values)));
    }

    @VisibleForTesting
    public JSONObject getParams()
    {
        return params;
    }

    public AdRequest setPrefetch(@NonNull boolean prefetch)
    {
        this.prefetch = prefetch;
        return this;
    }

    // Request methods.
    public Future<AdBreak> requestCount(int count)
    {
        return requestAds(0, count);
    }

    public Future<AdBreak> requestSingle()
    {
        return requestAds(0, 1);
    }

    public Future<AdBreak> requestDuration(double seconds)
    {
        return requestAds(seconds, 0);
    }

    public Future<AdBreak> requestAds(double duration, int count)
    {
        // The prefetch flag is applied to the task executor's debug setting before the request is
        // routed.
        sdk.getTaskExecutor().setDebug(prefetch);
        // Routing by example: (30, 0) goes to TimedAdLoader, (0, 3) goes to CountedAdLoader, (30,
        // 3) is unsupported, and (0, 0) or (-5, 0) is rejected; both rejected paths return null
        // after the check.
        if (duration > 0 && count > 0)
        {
            Checks.check(false, "Not Yet Implemented");
            return null;
        }
        else if (duration > 0)
        {
            TimedAdLoader loader = new TimedAdLoader(sdk, channelId, params, duration, retries);
            // The loader gets the current params object and retry count; the caller reads the
            // AdBreak from the returned Future.
            return sdk.getThreadPool().submit(loader);
        }
        else if (count > 0)
        {
            CountedAdLoader loader = new CountedAdLoader(sdk, channelId, params, count, retries);
            return sdk.getThreadPool().submit(loader);
        }
        else
        {
            Checks.check(false, "The duration or count must be greater than 0");
            return null;
        }
    }
}
