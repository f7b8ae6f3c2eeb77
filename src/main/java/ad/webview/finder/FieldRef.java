/*
 * Marks a field whose value could not be read. WebViewClientFinder stores it in place of the value
 * and does not search inside it. Two instances are equal when their Field objects are equal; the
 * finder is ignored.
 */
package ad.webview.finder;

import java.lang.reflect.Field;

import check.Preconditions;

public final class FieldRef {

    public final WebViewClientFinder finder;
    public final Field field;

    public FieldRef(WebViewClientFinder finder, Field field) {
        this.finder = finder;
        // A null field is rejected before any state is set.
        Preconditions.requireNonNull(field);
        this.field = field;
    }

    /**
     * holder is ignored; this delegates to the two-argument constructor.
     */
    public FieldRef(WebViewClientFinder finder, Field field, EmptyHolder holder) {
        this(finder, field);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || FieldRef.class != other.getClass()) {
            return false;
        }

        FieldRef that = (FieldRef) other;
        return this.field.equals(that.field);
    }

    @Override
    public int hashCode() {
        return this.field.hashCode();
    }
}
