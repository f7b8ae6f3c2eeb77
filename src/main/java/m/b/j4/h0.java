/*
 * Static entry points that forward each call, with its arguments untouched, to i0 or j0 and return
 * their result unchanged. h0 adds no checks or defaults of its own, so any validation or fallback
 * happens in the callee.
 */
package m.b.j4;

public final class h0 {
    public static final int a() {
        return i0.a();
    }

    /**
     * Arguments reach j0.a in the same order (name, default, lower bound, upper bound), so any
     * range handling is j0's; c does the same with long values through j0.b.
     */
    public static final int b(@o.b.a.d_2 String propertyName, int defaultValue, int minValue, int maxValue) {
        return j0.a(propertyName, defaultValue, minValue, maxValue);
    }

    public static final long c(@o.b.a.d_2 String propertyName, long defaultValue, long minValue, long maxValue) {
        return j0.b(propertyName, defaultValue, minValue, maxValue);
    }

    @o.b.a.e_2
    public static final String d(@o.b.a.d_2 String propertyName) {
        return i0.b(propertyName);
    }

    public static final boolean e(@o.b.a.d_2 String propertyName, boolean defaultValue) {
        return j0.c(propertyName, defaultValue);
    }

    /**
     * f and g also pass the extra mask and marker arguments through untouched, to j0.d and j0.e
     * respectively.
     */
    public static int f(String propertyName, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        return j0.d(propertyName, defaultValue, minValue, maxValue, mask, marker);
    }

    public static long g(String propertyName, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        return j0.e(propertyName, defaultValue, minValue, maxValue, mask, marker);
    }
}
