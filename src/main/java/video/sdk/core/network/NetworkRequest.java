package video.sdk.core.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import spotx.env.api.DebuggableTask;
import spotx.env.api.SdkEnvironment;
import video.sdk.core.util.Logger;

/**
 * One HTTP GET of the ad SDK, run on its TaskScheduler: the subclass gives the URL, sets up the
 * connection and reads the response. The SDK setting "network_request.use_https" turns http URLs
 * into https ones.
 */
public abstract class NetworkRequest<T> implements DebuggableTask<T> {
    public final SdkEnvironment context;
    public boolean debug;

    public NetworkRequest(SdkEnvironment context) {
        this.context = context;
    }

    public abstract String getUrl();

    public abstract void prepare();

    public abstract void configureConnection(HttpURLConnection conn) throws IOException;

    public abstract T readResponse(HttpURLConnection conn) throws IOException;

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public T call() throws Exception {
        prepare();
        String url = getUrl();
        if (context.getPrefs().getBoolean("network_request.use_https", false) && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        if (debug) {
            Logger.debug(getClass().getSimpleName(), "GET " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        configureConnection(conn);
        // The connection stays open: a response may be the body stream itself.
        return readResponse(conn);
    }
}
