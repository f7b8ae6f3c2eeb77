/*
 * Fetches text from a URL and returns an empty Maybe when nothing could be read.
 */
package ad.webview.finder;

import ad.webview.finder.util.optional.Maybe;

public interface StringFetcher {

    Maybe<String> fetch(String url);
}
