package f.j.d.g.mopub;

import video.ads.api.AdRequest;

import java.util.HashMap;
import java.util.Map;

public class SettingsUtils {
    /**
     * Converts a MoPub-formatted settings map to one using String values only.
     * @param objectMap A map provided by the Mopub framework.
     * @return A map with string-only values
     */
    public static Map<String,String> toStringMap(final Map<String, Object> objectMap) {
        // Null values are kept as null entries. Other values use toString(), so Integer 5 becomes
        // "5" and Boolean true becomes "true".
        Map<String, String> stringMap = new HashMap<>();
        for (Map.Entry<String, Object> val : objectMap.entrySet()) {
            if (val.getValue() == null) {
                stringMap.put(val.getKey(), null);
            } else {
                stringMap.put(val.getKey(), val.getValue().toString());
            }
        }
        return stringMap;
    }


    /**
     * Applies settings to an ad request.
     * @param adRequest An ad request.
     * @param serverExtras Settings for the SDK.
     */
    public static void applySettings(AdRequest adRequest, final Map<String, String> serverExtras) {
        // Does nothing if either argument is null.
        if (adRequest == null || serverExtras == null) return;

        // Only "1", or "true" in any letter case, turns HTTPS on. Any other value leaves the
        // preference untouched rather than turning it off. A null value under this key throws
        // NullPointerException.
        if (serverExtras.containsKey("use_https")
                && (serverExtras.get("use_https").equals("1")
                || serverExtras.get("use_https").toLowerCase().equals("true"))) {
            adRequest.setHttpsPreference(true);
        }

        // Keys prefixed with `spotx_` or `custom_` are passed on as parameters without the prefix.
        for (String key : serverExtras.keySet()) {
            if (key.startsWith("spotx_")) {
                // Since startsWith matched, replaceFirst removes the leading prefix only, so
                // "spotx_foo" becomes parameter "foo". Values are passed on unchanged, nulls
                // included.
                adRequest.withParam(key.replaceFirst("spotx_", ""), serverExtras.get(key));
            }
            else if (key.startsWith("custom_")) {
                adRequest.withCustomParam(key.replaceFirst("custom_", ""), serverExtras.get(key));
            }
        }
    }

    /**
     *  This will accept any combination of a string map and a MoPub
     *  configuration map, and will merge them into a string-only Map.
     *
     * @param configurationMap The Map provided by the MoPub framework.
     * @param extras The Map provided by the MoPub framework.
     * @return A combined Map
     */
    public static Map<String, String> mergeSettings(
            final Map<String, Object> configurationMap,
            final Map<String, String> extras) {

        // When both maps are present, the caller's extras map itself is filled and returned.
        // Configuration values overwrite extras on duplicate keys, and the caller's map is
        // changed.
        if (configurationMap == null && extras == null) {
            return new HashMap<>();

        } else if (configurationMap == null) {
            return extras;

        } else if (extras == null) {
            return toStringMap(configurationMap);
        }

        // In case of duplicate settings entry, prefer from the MoPub configuration map.
        extras.putAll(toStringMap(configurationMap));
        return extras;
    }
}
