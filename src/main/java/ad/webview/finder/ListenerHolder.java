package ad.webview.finder;

/** Holds the StateListener that a DispatchTask tells. */
public class ListenerHolder {
    public final StateListener listener;

    public ListenerHolder(StateListener listener) {
        this.listener = listener;
    }

    public static StateListener getListener(ListenerHolder holder) {
        return holder.listener;
    }
}
