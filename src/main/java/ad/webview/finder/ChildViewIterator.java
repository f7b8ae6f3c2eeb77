/*
 * Walks a ViewGroup's direct children by index, reading getChildCount and getChildAt on every
 * call, so children added or removed mid-walk change what is returned. With 2 children the index
 * moves -1, 0, 1, and then hasNext tests 2 < 2 and returns false.
 */
package ad.webview.finder;

import android.view.View;

import java.util.Iterator;

public class ChildViewIterator implements Iterator {
  public int index;
  public final ChildViewIterable iterable;

  public ChildViewIterator(ChildViewIterable iterable) {
    this.iterable = iterable;
    // Positioned before the first child
    index = -1;
  }

  public ChildViewIterator(ChildViewIterable iterable, ConstructorMarker marker) {
    this(iterable);
  }

  public View nextView() {
    // Pre-increments so that the first call, starting from -1, fetches child 0.
    return ChildViewIterable.groupOf(iterable).getChildAt(++index);
  }

  @Override
  public boolean hasNext() {
    return index + 1 < ChildViewIterable.groupOf(iterable).getChildCount();
  }

  @Override
  public Object next() {
    return nextView();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException("Not implemented. Under development.");
  }

}
