/*
 * Fetches a URL and returns the whole response body as a string; AdLoader.resolve uses it to
 * follow wrapper URLs.
 */
package ad.loader;

import video.sdk.core.network.NetworkRequest;
import spotx.env.api.SdkEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UrlStringRequest extends NetworkRequest<String> {

    public String url;

    public UrlStringRequest(SdkEnvironment context, String url) {
        super(context);

        this.url = url;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    /**
     * prepare and configureConnection add nothing, leaving the connection as NetworkRequest sets
     * it up.
     */
    @Override
    public void prepare() {
    }

    @Override
    public void configureConnection(HttpURLConnection conn)
            throws IOException {
    }

    private String readStream(InputStream in) {
        int b;
        StringBuffer buff = new StringBuffer();
        try {
            // Reads one byte at a time until read returns -1, appending each byte as a char.
            while (((b = in.read()) >= 0)) {
                buff.append((char) b);
            }
        } catch (IOException io) {
            // Rethrown unchecked; AdLoader.resolve catches any exception from the future and
            // returns null.
            throw new RuntimeException(io);
        }

        return buff.toString();
    }

    @Override
    public String readResponse(HttpURLConnection conn)
            throws IOException {
        InputStream in = conn.getInputStream();
        return this.readStream(in);
    }


}
