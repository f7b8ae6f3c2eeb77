package spotx.env.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;

import spotx.env.AdvertisingInfo;

/**
 * The ad SDK's context as its classes see it: shared settings, executors, location, advertising
 * info. spotx.env.SdkContext implements it; the SDK also names it CoreContext and SdkContext.
 */
public interface SdkEnvironment {
    AdvertisingInfo.Info getAdvertisingInfo();

    SharedPreferences getPrefs();

    LocationProvider getLocationProvider();

    String[] getFormats();

    Context getContext();

    ExecutorService getThreadPool();

    TaskScheduler getTaskExecutor();
}
