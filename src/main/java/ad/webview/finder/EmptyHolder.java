/*
 * Empty class with no members. FieldRef takes it as an extra constructor argument that it ignores.
 */
package ad.webview.finder;

public class EmptyHolder {
}
