package video.ads.core.util;

import java.util.Map;

import spotx.env.api.SdkEnvironment;
import video.sdk.core.util.Logger;

/** The ad SDK's usage events ("launch", "error"); this build only logs them. */
public final class Analytics {
    private Analytics() {
    }

    public static void sendEvent(SdkEnvironment sdk, String event, Map<String, String> dimensions) {
        Logger.debug("Analytics", event + (dimensions == null ? "" : " " + dimensions));
    }
}
