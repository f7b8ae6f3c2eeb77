package spotx.env;

import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import androidx.annotation.NonNull;

import spotx.env.api.SdkEnvironment;
import video.sdk.core.util.Logger;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * This class is responsible for fetching advertising info asynchronously and storing
 * a retrievable copy for a later time.
 */
public final class AdvertisingInfo {
  public static final String TAG = "a";
  public static final String GUID_KEY = "advertising_info.guid";

  // The information we care about
  public Info info;

  // Asynchronous task that will fetch info
  public FutureTask<Info> fetchTask;

  // Save the context for later use
  public SdkEnvironment context;

  // Did we already start fetching?
  public boolean fetchStarted = false;

  /**
   * Create the tracker by storing the context and creating the fetch task.
   *
   * @param ctx The SDK context.
   */
  public AdvertisingInfo(SdkEnvironment ctx) {
    this.context = ctx;

    // The task does not run until startFetch submits it; getInfo blocks on it until then.
    this.fetchTask = new FutureTask<>(new Callable<Info>() {
      @Override
      public @NonNull Info call() throws Exception {
        Info result;
        try {
          // Fetch all advertising info using the AdvertisingIdClient utility
          AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(
              contextOf(AdvertisingInfo.this).getContext());

          // Store the info for later retrieval
          result = new Info(
              advertisingInfo.getId(),
              advertisingInfo.isLimitAdTrackingEnabled());
        } catch (Exception e) {
          // Any failure lands here, not only missing Play Services, and the stored GUID is used
          // with limit-ad-tracking false.
          Logger.debug(tag(), "Google Play Services Not Found!");

          // Failed, so use the generated GUID instead
          result = new Info(guidOf(AdvertisingInfo.this), false);
        }
        return result;
      }
    });
  }

  public static SdkEnvironment contextOf(AdvertisingInfo advertisingInfo) {
    return advertisingInfo.context;
  }

  public static String tag() {
    return TAG;
  }

  public static String guidOf(AdvertisingInfo advertisingInfo) {
    return advertisingInfo.getGuid();
  }

  /**
   * Load a previously saved GUID, or generate a new one and save it.
   *
   * The GUID is used as a device identifier in case we can't get a hold of
   * {@link com.google.android.gms.ads.identifier.AdvertisingIdClient.Info advertising info}
   * .
   *
   * @return The GUID.
   */
  @NonNull
  private String getGuid() {
    SdkEnvironment ctx = context;
    // The GUID lives in preferences under GUID_KEY, so it is generated once and reused across
    // launches until the preferences are cleared.
    String result = ctx.getPrefs().getString(GUID_KEY, null);
    if (result == null) {
      result = UUID.randomUUID().toString();
      saveGuid(result);
    }
    return result;
  }

  /**
   * Save a given GUID.
   *
   * @param guid The GUID to save.
   */
  private void saveGuid(@NonNull String guid) {
    SdkEnvironment ctx = context;
    SharedPreferences.Editor editor = ctx.getPrefs().edit();
    editor.putString(GUID_KEY, guid);
    // apply writes to disk asynchronously; later reads of these preferences see the value at once.
    editor.apply();
  }

  /**
   * This returns the fetched advertising info, waiting for the fetch to finish if needed.
   *
   * If the info could not be fetched, it is built from the GUID instead.
   *
   * @return The info.
   */
  public Info getInfo() {
    // The result is cached after the first call, so only the first caller may wait.
    if (info == null) {
      try {
        info = fetchTask.get();
      } catch (InterruptedException ie) {
        Logger.error(TAG, String.format(
            "AdvertisingInfo.Info.getInfo() Interrupted: %s", ie.getMessage()));
      } catch (ExecutionException ee) {
        Logger.error(TAG, String.format(
            "AdvertisingInfo.Info.getInfo() Execution Exception: %s", ee.getMessage()));
      } catch (Exception ex) {
        Logger.error(TAG, String.format(
            "AdvertisingInfo.Info.getInfo() Exception: %s", ex.getMessage()));
      }
      // On interruption or failure the GUID is used instead, so getInfo never returns null.
      if (info == null) {
        info = new Info(getGuid(), false);
      }
    }
    return info;
  }

  /**
   * Start the asynchronous fetching process.
   */
  public void startFetch() {
    // FutureTask runs at most once, so a second startFetch submits it again but the fetch does not
    // repeat.
    fetchStarted = true;
    context.getThreadPool().submit(fetchTask);
  }

  /**
   * This class encapsulates relevant advertising information.
   */
  public class Info {
    // The ID of the information
    public String id;

    // Is ad tracking limited?
    public boolean limitAdTracking;

    // Constructor to load all
    public Info(String id, boolean limitAdTracking) {
      this.id = id;
      this.limitAdTracking = limitAdTracking;
    }
  }
}
