package f.j.d.g.mopub;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import video.ads.api.AdBreak;
import video.ads.api.AdRequest;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Loads an ad in the background.
 */
public class AdFetchTask extends AsyncTask<Void, Void, AdBreak> {

    /**
     * A callback interface used to relay information back to the requestor.
     */
    public interface LoadCallback {
        void onStart();
        void onLoaded(@Nullable AdBreak ad);
        void onError(Exception e);
    }

    private final AdRequest sdk;
    private final LoadCallback callback;
    private Exception error;

    public AdFetchTask(AdRequest sdk, @NonNull LoadCallback callback) {
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    protected AdBreak doInBackground(Void... voids) {
        // This stays null on any failure. onError runs on the main thread in onPostExecute,
        // which still calls onLoaded with null afterwards.
        AdBreak ad = null;
        try {
            Future<AdBreak> task = sdk.requestSingle();
            // The wait is fixed at 10 seconds. A timeout arrives as TimeoutException through
            // onError.
            ad = task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            error = e;
        }
        return ad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before the background load starts.
        callback.onStart();
    }

    @Override
    protected void onPostExecute(AdBreak adBreak) {
        super.onPostExecute(adBreak);
        if (error != null) {
            callback.onError(error);
        }
        callback.onLoaded(adBreak);
    }
}
