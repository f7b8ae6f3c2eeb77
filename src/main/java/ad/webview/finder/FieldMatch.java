package ad.webview.finder;

import java.lang.reflect.Field;

/**
 * A path of fields, found once by WebViewClientFinder on a WebView of its own, that leads from a
 * WebView to the object of type T it holds; extract follows the same path on another WebView.
 */
public class FieldMatch<T> {
    public final WebViewClientFinder finder;
    public final Class<T> type;
    public final Field[] fields;

    public FieldMatch(WebViewClientFinder finder, Class<T> type, Field[] fields, ConstructorMarker marker) {
        this.finder = finder;
        this.type = type;
        this.fields = fields;
    }

    /** The value at the end of the path, or null where a step is null. */
    public Object extract(Object root) {
        Object value = root;
        for (Field field : fields) {
            if (value == null) {
                return null;
            }
            value = WebViewClientFinder.readField(finder, value, field);
        }
        return value;
    }
}
