/*
 * Empty type passed as an extra argument only to pick a constructor overload; its value is never
 * read, and callers here pass null.
 */
package ad.webview.finder;

public class ConstructorMarker {
}
