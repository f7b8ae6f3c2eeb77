/*
 * Adapts a ViewGroup's direct children to Iterable so they can be walked with for-each. Each
 * iterator() call returns a fresh ChildViewIterator that starts before the first child.
 */
package ad.webview.finder;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

public class ChildViewIterable implements Iterable<View> {

  public final ViewGroup group;

  public ChildViewIterable(ViewGroup group) {
    this.group = group;
  }

  /**
   * The marker is ignored; this overload only delegates to the one-argument constructor.
   */
  public ChildViewIterable(ViewGroup group, ConstructorMarker marker) {
    this(group);
  }

  public static ViewGroup groupOf(ChildViewIterable iterable) {
    return iterable.group;
  }

  @Override
  public Iterator<View> iterator() {
    return new ChildViewIterator(this, null);
  }
}
