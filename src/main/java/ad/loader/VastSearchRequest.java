/*
 * Builds and runs the VAST search call for one slot: getUrl joins a base URL from preferences with
 * the slot path, adds app, device and advertising-ID fields to the params, and turns every param
 * into a query parameter. readResponse hands back the raw stream only for a 200 status with an XML
 * content type, and null otherwise, for AdLoader.loadAds to parse. The params object is written to
 * directly, so caller values under the same keys are overwritten and the added fields remain in it
 * afterwards.
 */
package ad.loader;

import android.content.SharedPreferences;
import android.net.Uri;

import spotx.env.AdvertisingInfo.Info;
import video.sdk.core.network.NetworkRequest;
import spotx.env.api.SdkEnvironment;
import video.sdk.core.util.HashUtil;
import video.sdk.core.util.Logger;
import video.sdk.core.util.info.AppInfo;
import video.sdk.core.util.info.DeviceInfo;
import video.ads.api.AdMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VastSearchRequest extends NetworkRequest<InputStream> {

    public static final String TAG = "d";

    public final String path;

    public final JSONObject params;

    public final AdMetadata.AdMetadataFactory helper =
            AdMetadata.forCache(this);

    public VastSearchRequest(SdkEnvironment context, String path,
                             JSONObject params) {
        super(context);

        this.path = path;
        this.params = params;
    }

    /**
     * Writes into the shared params object, so each getUrl call puts the same keys again,
     * replacing earlier values.
     */
    private void addDeviceParams() {
        AppInfo app = new AppInfo(context);
        DeviceInfo devi = new DeviceInfo(context);
        Info info = context.getAdvertisingInfo();

        try {
            this.params.put("app[ext][spotxsdk][ver]", "3.1.1");
            this.params.put("app[ext][spotxsdk][name]", "example-sdk-android");
            this.params.put("app[name]", app.getName());
            this.params.put("app[version]", app.getVersion());
            this.params.put("app[bundle]", app.getBundle());
            // Hash of the advertising ID joined with the app's UID suffix.
            this.params.put("app[uid]",
                    HashUtil.hash(info.id +
                            app.getUidSuffix()
                    ));

            this.params.put("device[connectiontype]",
                    Integer.toString(devi.getConnectionType()));
            this.params.put("device[osv]", devi.getOsVersion());
            this.params.put("device[make]", devi.getMake());
            this.params.put("device[model]", devi.getModel());
            this.params.put("device[geo][country]", devi.getCountry());
            this.params.put("device[ifa]", info.id);
            this.params.put("device[lang]", devi.getLanguage());
            this.params.put("device[ua]",
                    System.getProperty("http.agent"));

            String carrier = devi.getCarrier();
            if (carrier != null) {
                this.params.put("device[carrier]", carrier);
            }
            double lat = devi.getLatitude();
            double lon = devi.getLongitude();

            // Location is only sent when known.
            if (lat != 0.0 || lon != 0.0) {
                this.params.put("device[geo][lat]", lat);
                this.params.put("device[geo][lon]", lon);
                this.params.put("device[geo][type]", "1");
            }

            // Player size keeps any caller value and falls back to the device's dimensions.
            if (!this.params.has("player_width")) {
                this.params.put("player_width", devi.getWidth());
            }
            if (!this.params.has("player_height")) {
                this.params.put("player_height", devi.getHeight());
            }

            // "1" when the user limits ad tracking, otherwise "0".
            this.params.put("device[lmt]",
                    info.limitAdTracking ? "1" : "0");
        } catch (JSONException e) {
            Logger.warn(TAG, e.getMessage());
        }
    }


    @Override
    public String getUrl() {
        SharedPreferences pref = context.getPrefs();
        String base = pref
                .getString("spot_market_request.vast_search_url",
                        "http://search.adserver.example/vast/2.0/");
        Uri.Builder uri = Uri.parse(base).buildUpon();
        // The path is the slot ID passed by the loaders, added as one path segment.
        uri = uri.appendPath(this.path);
        // Device params are added before iterating so they appear in the query.
        this.addDeviceParams();
        Iterator<String> ks = this.params.keys();

        while (ks.hasNext()) {
            String k = ks.next();
            JSONArray array = this.params.optJSONArray(k);

            // Array values become repeated "key[]" parameters.
            if (array != null) {
                // For example {"cat": ["a", "b"]} gives cat[]=a&cat[]=b.
                for (int i = 0; i < array.length(); i++) {
                    uri = uri.appendQueryParameter(k + "[]",
                            array.optString(i, ""));
                }
            } else {
                // Non-array values are sent as their string form via optString.
                uri = uri.appendQueryParameter(k,
                        this.params.optString(k, ""));
            }
        }

        return uri.toString();
    }

    @Override
    public void configureConnection(HttpURLConnection conn)
            throws IOException {
        // Turns off caching so responses are not taken from the connection cache.
        conn.setUseCaches(false);
    }

    @Override
    public InputStream readResponse(HttpURLConnection conn)
            throws IOException {
        // Any status other than 200 yields null; the status is only logged.
        if (conn.getResponseCode() != 200) {
            String msg = "Invalid response code: "
                    + conn.getResponseCode();
            Logger.debug(TAG, msg);
            return null;
        }

        // Lowercases and drops everything after the first ';', so "Text/XML; charset=UTF-8"
        // becomes "text/xml"; a missing header becomes an empty string and is rejected below.
        String ct = conn.getContentType() != null ? conn.getContentType()
                .toLowerCase(Locale.US).split(";", 2)[0] : "";

        // Only application/xml and text/xml pass.
        switch (ct) {
            case "application/xml":
            case "text/xml":
                break;
            default:
                Logger.debug(TAG, "Unsupported Content-Type: " + ct);
                return null;
        }

        return conn.getInputStream();
    }

    @Override
    public void prepare() {
    }
}
