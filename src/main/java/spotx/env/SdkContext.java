package spotx.env;

import android.content.Context;
import android.content.SharedPreferences;

import spotx.env.api.LocationProvider;
import spotx.env.api.SdkEnvironment;
import spotx.env.api.TaskScheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SdkContext gives access to the SDK's shared settings, thread pools, location provider
 * and advertising info.
 */
public class SdkContext implements SdkEnvironment {
    public final String tag = SdkContext.class.getSimpleName();
    public AdvertisingInfo advertisingInfo;
    public SharedPreferences prefs;
    public TaskScheduler taskExecutor;
    public LocationProvider locationProvider;
    public Context context;
    public ExecutorService threadPool;
    public final String[] formats = { "MP4", "VPAID", "MRAID" };

    /**
     * Create an SDK context with the given Android context and launch an asynchronous task
     * to fetch identification information such as GUID or GAID.
     *
     * @param context An Android context.
     */
    public SdkContext(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE; the GUID and the tuning keys read by other classes all
        // live in this one file.
        this.prefs = context.getSharedPreferences("SPOTX_SETTINGS", 0);
        // Must follow the prefs assignment, since TaskExecutor and LocationTracker read
        // preferences in their constructors.
        this.taskExecutor = new TaskExecutor(this);
        this.locationProvider = new LocationTracker(this);
        // Separate from the TaskExecutor pool; the advertising fetch is submitted here, so it must
        // exist before start runs.
        this.threadPool = Executors.newCachedThreadPool();
        this.advertisingInfo = new AdvertisingInfo(this);
        this.start();
    }

    private void start() {
        this.advertisingInfo.startFetch();
    }

    /**
     * Retrieve the fetched advertising info.
     *
     * If the advertising info could not be fetched, it holds a generated GUID instead.
     *
     * @return The advertising info
     */
    @Override
    public AdvertisingInfo.Info getAdvertisingInfo() {
        // The first call may block until the advertising fetch completes.
        return this.advertisingInfo.getInfo();
    }

    @Override
    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    @Override
    public LocationProvider getLocationProvider() {
        return this.locationProvider;
    }

    /**
     * @return The supported video formats.
     */
    @Override
    public String[] getFormats() {
        // Returns the same array instance each time, so a caller that modifies it changes it for
        // all callers.
        return this.formats;
    }

    /**
     * @return The Application Context.
     */
    @Override
    public Context getContext() {
        // Always hands out the application context, so holders never keep an activity alive
        // through it.
        return this.context.getApplicationContext();
    }

    /**
     * @return The shared thread pool.
     */
    @Override
    public ExecutorService getThreadPool() {
        return this.threadPool;
    }

    /** @return The shared TaskExecutor. */
    @Override
    public TaskScheduler getTaskExecutor() {
        return this.taskExecutor;
    }
}
