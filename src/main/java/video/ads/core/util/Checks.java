package video.ads.core.util;

/** The ad SDK's argument and environment checks. */
public final class Checks {
    private Checks() {
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws IllegalStateException with the message when the class is not on the classpath. */
    public static void checkClass(String className, String message) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(message, e);
        }
    }
}
