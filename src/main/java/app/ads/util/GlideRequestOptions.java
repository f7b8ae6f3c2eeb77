/*
 * Supplies ready-made option objects for image requests, each starting from a new
 * GlideRequestOptions and applying one inherited method. The six parameterless factories instead
 * build their instance once, end the chain with c(), store it in a public static field and return
 * that same object on later calls. The instance overrides restate superclass methods with
 * GlideRequestOptions as the return type by casting what super returns. That keeps chains such as
 * new GlideRequestOptions().d().c() typed as this class. The cached fields are the only state the
 * class keeps.
 */
package app.ads.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import e.b.a0;
import e.b.i0;
import e.b.j0;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class GlideRequestOptions extends f.d.a.w.h_2
        implements Cloneable {
    // Lazily filled caches, one per parameterless factory. Each stays null until its factory first
    // runs, then holds the instance every later call returns. They are public and non-final, so if
    // anything sets one back to null, the next factory call builds and stores a new one.
    public static GlideRequestOptions centerCropOptions;
    public static GlideRequestOptions centerInsideOptions;
    public static GlideRequestOptions fitCenterOptions;
    public static GlideRequestOptions circleCropOptions;
    public static GlideRequestOptions noAnimationOptions;
    public static GlideRequestOptions noTransformOptions;

    // Checks fitCenterOptions for null, builds it once through d() and then c(), and from then on
    // returns the stored object, so two calls yield the identical instance.
    @i0
    @e.b.j_2
    public static GlideRequestOptions fitCenterOf() {
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideRequestOptions().d().c();
        }
        return fitCenterOptions;
    }

    // Passes the int straight to K0 on a fresh instance. Like every factory that takes arguments,
    // each call produces its own object rather than a cached one.
    @i0
    @e.b.j_2
    public static GlideRequestOptions timeoutOf(@a0(from = 0L) int value) {
        return new GlideRequestOptions().K0(value);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions diskCacheStrategyOf(@i0 f.d.a.s.p.j_2 strategy) {
        return new GlideRequestOptions().t(strategy);
    }

    // Overloaded with the Drawable form below, and Java picks by the argument's static type.
    // placeholderOf(5) reaches z(5), while placeholderOf(null) can only bind to the Drawable form,
    // since an int cannot be null, and reaches A(null).
    @i0
    @e.b.j_2
    public static GlideRequestOptions placeholderOf(@e.b.r int value) {
        return new GlideRequestOptions().z(value);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions placeholderOf(@j0 Drawable drawable) {
        return new GlideRequestOptions().A(drawable);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions decodeFormatOf(@i0 f.d.a.s.b decodeFormat) {
        return new GlideRequestOptions().E(decodeFormat);
    }

    // Takes a long and hands it to F unchanged; an int argument widens to long without a cast.
    @i0
    @e.b.j_2
    public static GlideRequestOptions frameOf(@a0(from = 0L) long value) {
        return new GlideRequestOptions().F(value);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions downsampleOf(@i0 f.d.a.s.r.d.p strategy) {
        return new GlideRequestOptions().w(strategy);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions decodeTypeOf(@i0 Class<?> clazz) {
        return new GlideRequestOptions().q(clazz);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions noTransformation() {
        if (noTransformOptions == null) {
            noTransformOptions = new GlideRequestOptions().u().c();
        }
        return noTransformOptions;
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions noAnimation() {
        if (noAnimationOptions == null) {
            noAnimationOptions = new GlideRequestOptions().v().c();
        }
        return noAnimationOptions;
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions signatureOf(@i0 f.d.a.s.g_2 signature) {
        return new GlideRequestOptions().G0(signature);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions sizeMultiplierOf(@e.b.s(from = 0.0, to = 1.0) float value) {
        return new GlideRequestOptions().H0(value);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions skipMemoryCacheOf(boolean skip) {
        return new GlideRequestOptions().I0(skip);
    }

    // The single type parameter T ties value to option, so the compiler rejects a value whose type
    // does not match the option's type argument before F0 is ever reached.
    @i0
    @e.b.j_2
    public static <T> GlideRequestOptions optionOf(@i0 f.d.a.s.i_2<T> option, @i0 T value) {
        return new GlideRequestOptions().F0(option, value);
    }

    // The two overloads are chosen by argument count: overrideOf(200, 100) calls x0(200, 100) and
    // overrideOf(200) calls w0(200). Neither checks the numbers here.
    @i0
    @e.b.j_2
    public static GlideRequestOptions overrideOf(int width, int height) {
        return new GlideRequestOptions().x0(width, height);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions overrideOf(int size) {
        return new GlideRequestOptions().w0(size);
    }

    // The int and Drawable variants use distinct names, errorOf via y0 and errorDrawableOf via z0,
    // so a null argument needs no overload resolution.
    @i0
    @e.b.j_2
    public static GlideRequestOptions errorOf(@e.b.r int value) {
        return new GlideRequestOptions().y0(value);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions errorDrawableOf(@j0 Drawable drawable) {
        return new GlideRequestOptions().z0(drawable);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions thumbnailOf(@i0 f.d.a.i_2 request) {
        return new GlideRequestOptions().A0(request);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions encodeFormatOf(@i0 Bitmap.CompressFormat format) {
        return new GlideRequestOptions().x(format);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions encodeQualityOf(@a0(from = 0L, to = 100L) int value) {
        return new GlideRequestOptions().y(value);
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions transformOf(@i0 f.d.a.s.n_2<Bitmap> transformation) {
        return new GlideRequestOptions().L0(transformation);
    }

    // Same lazy pattern as fitCenterOf, but the stored instance is produced by D() followed by c()
    // and kept in centerCropOptions.
    @i0
    @e.b.j_2
    public static GlideRequestOptions centerCrop() {
        if (centerCropOptions == null) {
            centerCropOptions = new GlideRequestOptions().D().c();
        }
        return centerCropOptions;
    }

    @i0
    @e.b.j_2
    public static GlideRequestOptions centerInside() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideRequestOptions().k().c();
        }
        return centerInsideOptions;
    }

    // Built through l(), whose override below already returns this class, then c(); cached in
    // circleCropOptions.
    @i0
    @e.b.j_2
    public static GlideRequestOptions circleCrop() {
        if (circleCropOptions == null) {
            circleCropOptions = new GlideRequestOptions().l().c();
        }
        return circleCropOptions;
    }

    // Every override from here on has this shape: call the superclass method and cast its result.
    // The cast succeeds only when super hands back a GlideRequestOptions; otherwise a
    // ClassCastException is thrown at the call.
    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions l() {
        return (GlideRequestOptions) super.l();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions H0(@e.b.s(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.H0(sizeMultiplier);
    }

    // Narrows clone's return type so callers need no cast. The cast holds only if the superclass's
    // clone yields an object of this runtime class.
    @Override
    @e.b.j_2
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions I0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.I0(skipMemoryCache);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions q(@i0 Class<?> clazz) {
        return (GlideRequestOptions) super.q(clazz);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions J0(@j0 Resources.Theme theme) {
        return (GlideRequestOptions) super.J0(theme);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions s() {
        return (GlideRequestOptions) super.s();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions K0(@a0(from = 0L) int value) {
        return (GlideRequestOptions) super.K0(value);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions t(@i0 f.d.a.s.p.j_2 diskCacheStrategy) {
        return (GlideRequestOptions) super.t(diskCacheStrategy);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions L0(@i0 f.d.a.s.n_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.L0(transformation);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions u() {
        return (GlideRequestOptions) super.u();
    }

    // Y links resourceClass to transformation, so pairing a transformation for one resource type
    // with another type's Class fails to compile.
    @i0
    @Override
    @e.b.j_2
    public <Y> GlideRequestOptions O0(@i0 Class<Y> resourceClass, @i0 f.d.a.s.n_2<Y> transformation) {
        return (GlideRequestOptions) super.O0(resourceClass, transformation);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions v() {
        return (GlideRequestOptions) super.v();
    }

    // Declared final because @SafeVarargs is only permitted on methods that cannot be overridden.
    // The annotation spares callers the generic-array warning a varargs of n_2<Bitmap> would
    // otherwise raise.
    @i0
    @Override
    @SafeVarargs
    @e.b.j_2
    public final GlideRequestOptions Q0(@i0 f.d.a.s.n_2<Bitmap>... transformations) {
        return (GlideRequestOptions) super.Q0(transformations);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions w(@i0 f.d.a.s.r.d.p strategy) {
        return (GlideRequestOptions) super.w(strategy);
    }

    // Same final and @SafeVarargs requirement as Q0; @Deprecated additionally makes callers get a
    // deprecation warning.
    @i0
    @Override
    @Deprecated
    @SafeVarargs
    @e.b.j_2
    public final GlideRequestOptions R0(@i0 f.d.a.s.n_2<Bitmap>... transformations) {
        return (GlideRequestOptions) super.R0(transformations);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions S0(boolean flag) {
        return (GlideRequestOptions) super.S0(flag);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions x(@i0 Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.x(format);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions T0(boolean flag) {
        return (GlideRequestOptions) super.T0(flag);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions y(@a0(from = 0L, to = 100L) int value) {
        return (GlideRequestOptions) super.y(value);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions z(@e.b.r int resourceId) {
        return (GlideRequestOptions) super.z(resourceId);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions A(@j0 Drawable drawable) {
        return (GlideRequestOptions) super.A(drawable);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions B(@e.b.r int resourceId) {
        return (GlideRequestOptions) super.B(resourceId);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions C(@j0 Drawable drawable) {
        return (GlideRequestOptions) super.C(drawable);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions D() {
        return (GlideRequestOptions) super.D();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions E(@i0 f.d.a.s.b decodeFormat) {
        return (GlideRequestOptions) super.E(decodeFormat);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions F(@a0(from = 0L) long frameTimeMicros) {
        return (GlideRequestOptions) super.F(frameTimeMicros);
    }

    @i0
    @Override
    public GlideRequestOptions m0() {
        return (GlideRequestOptions) super.m0();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions n0(boolean isLocked) {
        return (GlideRequestOptions) super.n0(isLocked);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions o0() {
        return (GlideRequestOptions) super.o0();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions p0() {
        return (GlideRequestOptions) super.p0();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions q0() {
        return (GlideRequestOptions) super.q0();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions r0() {
        return (GlideRequestOptions) super.r0();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions t0(@i0 f.d.a.s.n_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.t0(transformation);
    }

    @i0
    @Override
    @e.b.j_2
    public <Y> GlideRequestOptions v0(@i0 Class<Y> resourceClass, @i0 f.d.a.s.n_2<Y> transformation) {
        return (GlideRequestOptions) super.v0(resourceClass, transformation);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions w0(int value) {
        return (GlideRequestOptions) super.w0(value);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions x0(int width, int height) {
        return (GlideRequestOptions) super.x0(width, height);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions y0(@e.b.r int resourceId) {
        return (GlideRequestOptions) super.y0(resourceId);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions z0(@j0 Drawable drawable) {
        return (GlideRequestOptions) super.z0(drawable);
    }

    // The wildcard lets an f.d.a.w.a of any type argument be passed, while the result is still
    // cast back so the chain keeps this class's return types.
    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions b(@i0 f.d.a.w.a<?> o) {
        return (GlideRequestOptions) super.b(o);
    }

    // Ends the construction of all six cached instances, so whatever this returns is exactly what
    // those static fields end up holding.
    @i0
    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions A0(@i0 f.d.a.i_2 requestBuilder) {
        return (GlideRequestOptions) super.A0(requestBuilder);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    @i0
    @Override
    @e.b.j_2
    public <Y> GlideRequestOptions F0(@i0 f.d.a.s.i_2<Y> option, @i0 Y value) {
        return (GlideRequestOptions) super.F0(option, value);
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions k() {
        return (GlideRequestOptions) super.k();
    }

    @i0
    @Override
    @e.b.j_2
    public GlideRequestOptions G0(@i0 f.d.a.s.g_2 signature) {
        return (GlideRequestOptions) super.G0(signature);
    }
}
