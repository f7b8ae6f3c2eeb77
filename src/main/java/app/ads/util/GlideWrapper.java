package app.ads.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import e.b.i0;
import e.b.j0;
import e.b.y0;

import java.io.File;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class GlideWrapper {
    @i0
    public static f.d.a.c with(@i0 Context context) {
        return f.d.a.c.d(context);
    }

    @j0
    public static File getPhotoCacheDir(@i0 Context context) {
        return f.d.a.c.k(context);
    }

    @j0
    public static File getPhotoCacheFile(@i0 Context context, @i0 String key) {
        return f.d.a.c.l(context, key);
    }

    @SuppressLint("VisibleForTests")
    @y0
    public static void init(@i0 Context context, @i0 f.d.a.d_2 builder) {
        f.d.a.c.p(context, builder);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    @y0
    public static void tearDownFor(f.d.a.c glide) {
        f.d.a.c.q(glide);
    }

    @SuppressLint("VisibleForTests")
    @y0
    public static void tearDown() {
        f.d.a.c.x();
    }

    @i0
    public static GlideRequestManager withActivity(@i0 Activity activity) {
        return (GlideRequestManager) f.d.a.c.B(activity);
    }

    @Deprecated
    @i0
    public static GlideRequestManager withFragment(@i0 Fragment fragment) {
        return (GlideRequestManager) f.d.a.c.C(fragment);
    }

    @i0
    public static GlideRequestManager withContext(@i0 Context context) {
        return (GlideRequestManager) f.d.a.c.D(context);
    }

    @i0
    public static GlideRequestManager withView(@i0 View view) {
        return (GlideRequestManager) f.d.a.c.E(view);
    }

    @i0
    public static GlideRequestManager withSupportFragment(@i0 androidx.fragment.app.Fragment fragment) {
        return (GlideRequestManager) f.d.a.c.F(fragment);
    }

    @i0
    public static GlideRequestManager withFragmentActivity(@i0 e.q.b.e_2 fragmentActivity) {
        return (GlideRequestManager) f.d.a.c.G(fragmentActivity);
    }
}
