/*
 * Single-instance fetcher that sends an HTTP GET to a URL and returns the start of the response
 * body as text. It returns empty for status 400 or above and for any I/O failure. Caching is off
 * and the timeouts are fixed.
 */
package ad.webview.finder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ad.webview.finder.util.optional.Maybe;

public enum HttpFetcher implements StringFetcher {

    instance;

    /**
     * Makes one read call into a buffer of byteCount chars, so the result is at most byteCount
     * characters long. A return of -1 at end of stream gives an empty string.
     */
    private String readStream(InputStream stream, int byteCount) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[byteCount];
        int numRead = reader.read(buffer);
        int bytesConsumed;
        if (numRead < 0) {
            bytesConsumed = 0;
        } else if (numRead > byteCount) {
            bytesConsumed = byteCount;
        } else {
            bytesConsumed = numRead;
        }
        return new String(buffer, 0, bytesConsumed);
    }

    @Override
    public Maybe<String> fetch(String url) {
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(false);
            // Read timeout is 10 s and connect timeout is 15 s, both in milliseconds.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // Error statuses return empty without opening the body stream.
            if (connection.getResponseCode() >= 400) {
                return Maybe.empty();
            }

            inputStream = connection.getInputStream();
            // Only the first 256 characters are kept.
            return Maybe.ofNullable(readStream(inputStream, 256));
        } catch (IOException e) {
            return Maybe.empty();
        } finally {
            // The stream is closed only if it was opened; a failure to close is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
