/*
 * Holds a chain of reflected fields leading from a root object to the value reached, as walked by
 * the breadth-first search in WebViewClientFinder.
 */
package ad.webview.finder;

import java.lang.reflect.Field;

public class FieldPath {
    public final WebViewClientFinder finder;
    public final Field[] fields;
    public final Object value;

    /**
     * Copies the parent chain into a new array one longer and appends field, so siblings never
     * share an array. A parent with 2 fields gives a child with 3.
     */
    public FieldPath(WebViewClientFinder finder, Field[] fields, Field field, Object value) {
        this.finder = finder;
        this.fields = new Field[fields.length + 1];
        System.arraycopy(fields, 0, this.fields, 0, fields.length);
        this.fields[fields.length] = field;
        this.value = value;
    }

    public FieldPath(WebViewClientFinder finder, Field[] fields, Object value) {
        this.finder = finder;
        this.fields = fields;
        this.value = value;
    }

    /**
     * Equality and hashing look only at the reached value. The search's visited set therefore
     * treats two routes to the same object as one.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o == null || FieldPath.class != o.getClass()) {
                return false;
            }
            return this.value.equals(((FieldPath) o).value);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }
}
