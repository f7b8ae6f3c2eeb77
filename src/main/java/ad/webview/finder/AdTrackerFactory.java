/*
 * Builds display, video, view-group and WebView trackers for an activity, all sharing one session
 * kept in a static reference. The first constructor call installs that session, and every later
 * instance and factory method reads the same one. Each tracker request builds a creator that holds
 * the target, often through a weak reference, plus the session, and hands it with a fallback to
 * PlaylistEntry.select. The public tracker methods catch any Exception, report it, and return a
 * no-op tracker in place of the failed one.
 */
package ad.webview.finder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import check.Preconditions;
import error.ErrorReporter;

public class AdTrackerFactory extends TrackerFactory {

    /**
     * Activity holder created in the constructor. Creators reach it through getFactory to build
     * their trackers.
     */
    public final ActivityHolder factory;

    public final WebViewFinder viewFinder = new WebViewFinder2();
    /**
     * Shared by every instance in the process. It is filled once, by the first constructor to win
     * the compareAndSet.
     */
    public static final AtomicReference<Session2> sessionRef = new AtomicReference<>();

    public AdTrackerFactory(Activity activity) {
        // Check-then-compareAndSet. Two racing constructors may each build a session, but only the
        // first compareAndSet stores one, and both then read that stored value.
        if (sessionRef.get() == null) {
            // Stays the session if building SessionManager2 throws, so sessionRef is never left
            // null after this block.
            Session2 session = new NoOpSession();
            try {
                session = new SessionManager2(HttpFetcher.instance);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            sessionRef.compareAndSet(null, session);
        }
        factory = new ActivityTracker(activity, sessionRef.get());
        // Registration runs after the holder is assigned, so the callbacks belong to the holder
        // this instance keeps.
        factory.registerCallbacks();
    }

    private DisplayTracker createDisplayTracker(View target, String identifier) {
        Preconditions.requireNonNull(target);
        Session2 session = sessionRef.get();
        // A weak reference lets the view be collected before make() runs.
        // NativeDisplayTrackerFactory then yields an empty result instead of a tracker.
        WeakReference<View> viewRef = new WeakReference<>(target);
        NativeDisplayTrackerFactory displayFactory = new NativeDisplayTrackerFactory(this, viewRef, session, identifier);
        FallbackDisplayProvider fallbackProvider = new FallbackDisplayProvider();
        // The session, the creator and a fallback provider are passed to PlaylistEntry.select,
        // whose result becomes the tracker.
        return PlaylistEntry.select(session, displayFactory, fallbackProvider);
    }

    private VideoTracker createVideoTracker(String identifier) {
        Session2 session = sessionRef.get();
        VideoTrackerFactory videoFactory = new VideoTrackerFactory(this, session, identifier);
        VideoListBase fallbackProvider = new VideoListBase();
        return PlaylistEntry.select(session, videoFactory, fallbackProvider);
    }

    private VideoCategory createViewGroupTracker(ViewGroup target) {
        Preconditions.requireNonNull(target);
        Session2 session = sessionRef.get();
        WeakReference<ViewGroup> viewRef = new WeakReference<>(target);
        ViewGroupTrackerFactory groupFactory = new ViewGroupTrackerFactory(this, viewRef, session);
        FallbackCategory fallbackProvider = new FallbackCategory();
        return PlaylistEntry.select(session, groupFactory, fallbackProvider);
    }

    private VideoCategory createWebViewTracker(WebView target) {
        Preconditions.requireNonNull(target);
        WeakReference<WebView> viewRef = new WeakReference<>(target);
        Session2 session = sessionRef.get();
        WebAdTrackerFactory webFactory = new WebAdTrackerFactory(this, viewRef, session);
        FallbackCategory fallbackProvider = new FallbackCategory();
        return PlaylistEntry.select(session, webFactory, fallbackProvider);
    }

    /**
     * Static accessor that creators use to get this instance's activity holder.
     */
    public static ActivityHolder getFactory(AdTrackerFactory trackerFactory) {
        return trackerFactory.factory;
    }

    public static WebViewFinder getViewFinder(AdTrackerFactory trackerFactory) {
        return trackerFactory.viewFinder;
    }

    @Override
    public <T> T provide(Provider<T> v) {
        try {
            return applyFactory(v);
        } catch (Exception e) {
            ErrorReporter.report(e);
            // If applyFactory throws, the provider's own get() supplies the value instead.
            return v.get();
        }
    }

    @Override
    public DisplayTracker displayTracker(View target, String identifier) {
        try {
            return createDisplayTracker(target, identifier);
        } catch (Exception e) {
            ErrorReporter.report(e);
            // Any exception from creation, including the null check on target, ends here with an
            // inert tracker.
            return new NoOpDisplayTracker();
        }
    }

    @Override
    public VideoTracker videoTracker(String identifier) {
        try {
            return createVideoTracker(identifier);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new NoOpVideoTracker();
        }
    }

    @Override
    public VideoCategory viewGroupTracker(ViewGroup target) {
        try {
            return createViewGroupTracker(target);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new NoOpTracker();
        }
    }

    @Override
    public VideoCategory webViewTracker(WebView target) {
        try {
            return createWebViewTracker(target);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new NoOpTracker();
        }
    }

    /**
     * Alias that goes through viewGroupTracker, so it inherits the same exception handling.
     */
    @Override
    public VideoCategory groupTracker(ViewGroup target) {
        return viewGroupTracker(target);
    }

    @Override
    public VideoCategory webTracker(WebView target) {
        // Alias that goes through webViewTracker and its no-op fallback.
        return webViewTracker(target);
    }

    /**
     * Builds the value from this instance's holder and the shared session. Exceptions propagate to
     * provide, which handles them.
     */
    public <T> T applyFactory(Provider<T> v) {
        return v.create(factory, sessionRef.get());
    }
}
