/*
 * Finds, by reflection, the chain of fields through which a WebView holds its WebViewClient, then
 * reuses that chain to read the client from other WebViews. The first constructor builds a
 * throwaway WebView with a known client, searches its object graph breadth-first, and stores the
 * match in the static finderRef. lookup applies the stored FieldMatch to a given WebView. The
 * search reads only non-primitive fields outside java.lang, caps its work at 250 counted steps and
 * path length at 5, and does not descend into unreadable fields.
 */
package ad.webview.finder;

import android.content.Context;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import ad.webview.finder.util.optional.Maybe;

public class WebViewClientFinder implements ClientLookup {
    /**
     * Budget for the search loop, counted in steps rather than in objects visited.
     */
    private static final int MAX_FIELDS_READ_LIMIT = 250;
    /**
     * Shared by all instances and filled once, by the first constructor whose compareAndSet
     * succeeds.
     */
    public static final AtomicReference<Maybe<FieldMatch<WebViewClient>>> finderRef = new AtomicReference<Maybe<FieldMatch<WebViewClient>>>();

    public WebViewClientFinder(Context context) {
        // Racing constructors may each run the search, but only the first result is stored.
        if (finderRef.get() == null) {
            WebView webView = new WebView(context);
            // A fresh client lets the search recognize its field by identity rather than by type
            // alone.
            WebViewClient client = new WebViewClient();
            webView.setWebViewClient(client);
            FieldMatch<WebViewClient> finder = findWebViewClient(webView, client);
            finderRef.compareAndSet(null, Maybe.of(finder));
        }
    }

    // Breadth-first search through the WebView's fields for the field path that holds the given client.
    private FieldMatch<WebViewClient> findWebViewClient(WebView webView, WebViewClient client) {
        // Visited set keyed by the reached value through FieldPath equality, so objects reachable
        // by several routes are expanded once.
        Set<FieldPath> fieldsRead = new HashSet<>();
        LinkedList<FieldPath> fieldsToRead = new LinkedList<>();
        FieldPath path = new FieldPath(this, new Field[0], webView);
        fieldsToRead.add(path);

        int count = 0;
        while (!fieldsToRead.isEmpty() && count < MAX_FIELDS_READ_LIMIT) {
            // Each dequeued path costs one step, and each field after the first in that object
            // costs one more. An object with 3 fields costs 3 steps.
            count += 1;

            path = fieldsToRead.poll();
            if (fieldsRead.contains(path)) {
                continue;
            }
            fieldsRead.add(path);

            boolean addSpacer = false;
            Map<Field, Object> fieldValues = collectFields(path.value);
            for (Field field : fieldValues.keySet()) {
                // Stops partway through an object as soon as the budget is used up.
                if (count == MAX_FIELDS_READ_LIMIT) {
                    break;
                }

                if (addSpacer) {
                    count += 1;
                }
                addSpacer = true;

                Object value = fieldValues.get(field);
                FieldPath childPath = new FieldPath(this, path.fields, field, value);

                // Needs both the identical instance and a declared type that can hold a
                // WebViewClient. A field typed Object that holds the client does not match.
                if (value == client && WebViewClient.class.isAssignableFrom(field.getType())) {
                    // The stored chain starts at the WebView and ends at the matching field.
                    return new FieldMatch<WebViewClient>(this, WebViewClient.class, childPath.fields, null);
                }

                // Unreadable fields (FieldRef) and nulls are not queued. Children of a 4-field
                // path are checked for a match at length 5 but not queued, so a match is at most 5
                // fields deep.
                if (value != null && !(value instanceof FieldRef) && childPath.fields.length < 5) {
                    fieldsToRead.add(childPath);
                }
            }
        }
        // Returned when the queue empties or the budget runs out before a match is found.
        return null;
    }

    public static Object readField(WebViewClientFinder finder, Object obj, Field field) {
        return finder.readFieldValue(obj, field);
    }

    private Object readFieldValue(Object obj, Field field) {
        // The original accessibility flag is restored in finally, on both the success and the
        // failure path.
        boolean wasAccessible = field.isAccessible();
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            // A FieldRef marks an unreadable field; the search recognizes it and does not descend.
            return new FieldRef(this, field, null);
        } finally {
            field.setAccessible(wasAccessible);
        }
    }

    private Map<Field, Object> readFieldValues(Object obj, Set<Field> fields) {
        Map<Field, Object> fieldValues = new HashMap<>();
        for (Field field : fields) {
            Object value = readFieldValue(obj, field);
            fieldValues.put(field, value);
        }
        return fieldValues;
    }

    private Map<Field, Object> collectFields(Object obj) {
        Set<Field> fields = new HashSet<>();
        // getDeclaredFields covers only the runtime class itself, not its superclasses.
        for (Field field : obj.getClass().getDeclaredFields()) {
            Class<?> type = field.getType();
            if (type.isPrimitive()) {
                continue;
            }

            Package pack = type.getPackage();
            // A type with no package gets an empty name and is therefore kept.
            String packageName = pack != null ? pack.getName() : "";
            if (packageName == null || !packageName.equals("java.lang")) {
                fields.add(field);
            }
        }
        return readFieldValues(obj, fields);
    }

    @Override
    public Pair<LoadResult, Maybe<WebViewClient>> lookup(WebView webView) {
        Maybe<FieldMatch<WebViewClient>> wrapped = finderRef.get();
        if (!wrapped.isPresent()) {
            return Pair.create(LoadResult.FAIL, Maybe.<WebViewClient>empty());
        }

        FieldMatch<WebViewClient> extractor = wrapped.get();
        Object result = extractor.extract(webView);
        // A null read counts as OKAY with an empty client. Any non-null value that is not a
        // WebViewClient gives FAIL.
        if (result == null || result instanceof WebViewClient) {
            WebViewClient client = (WebViewClient) result;
            return Pair.create(LoadResult.OKAY, Maybe.ofNullable(client));
        }

        return Pair.create(LoadResult.FAIL, Maybe.<WebViewClient>empty());
    }
}
