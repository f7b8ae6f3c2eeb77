/*
 * Forwards each static call to Glide's own static entry points and returns the result unchanged,
 * adding no state. with returns the process-wide Glide singleton. The with* variants return a
 * RequestManager bound to the given activity, fragment, view or context. init, tearDownFor and
 * tearDown replace or clear that singleton, so they belong in tests or before any loads.
 */
package app.ads.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.File;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class GlideWrapper {
    @NonNull
    public static Glide with(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    // Returns a subdirectory named by key under Glide's photo cache location, or null when no
    // cache directory is available.
    @Nullable
    public static File getPhotoCacheFile(@NonNull Context context, @NonNull String key) {
        return Glide.getPhotoCacheDir(context, key);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }

    // Calls Glide.init with the given instance, which installs it as the singleton; tearDown below
    // is the call that clears it.
    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDownFor(Glide glide) {
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        Glide.tearDown();
    }

    @NonNull
    public static RequestManager withActivity(@NonNull Activity activity) {
        return Glide.with(activity);
    }

    @Deprecated
    @NonNull
    public static RequestManager withFragment(@NonNull Fragment fragment) {
        return Glide.with(fragment);
    }

    @NonNull
    public static RequestManager withContext(@NonNull Context context) {
        return Glide.with(context);
    }

    @NonNull
    public static RequestManager withView(@NonNull View view) {
        return Glide.with(view);
    }

    @NonNull
    public static RequestManager withSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
        return Glide.with(fragment);
    }

    @NonNull
    public static RequestManager withFragmentActivity(@NonNull androidx.fragment.app.FragmentActivity fragmentActivity) {
        return Glide.with(fragmentActivity);
    }
}
