package spotx.env.api;

import android.location.Location;

/** Gives the last known device location, or null. */
public interface LocationProvider {
    Location getLocation();
}
