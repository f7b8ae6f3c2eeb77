package ads.env;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Collections for the VAST model: sets drop duplicates; both keep document order. */
public final class CollectionFactory {
    private CollectionFactory() {
    }

    public static <T> Set<T> newSet() {
        return new LinkedHashSet<>();
    }

    public static <K, V> Map<K, V> newMap() {
        return new LinkedHashMap<>();
    }
}
