/*
 * A Runnable that delivers one State to the listener held by a ListenerHolder. Any Exception the
 * listener throws is caught and handed to ErrorReporter instead of propagating out of run.
 */
package ad.webview.finder;

import error.ErrorReporter;

public class DispatchTask implements Runnable {

  public final ListenerHolder target;
  public final State state;

  public DispatchTask(ListenerHolder target, State state) {
    this.target = target;
    this.state = state;
  }


  @Override
  public void run() {
    try {
      ListenerHolder.getListener(target).onStateChanged(state);
    } catch (Exception e) {
      ErrorReporter.report(e);
    }

  }
}
