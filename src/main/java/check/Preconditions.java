package check;

/**
 * Its single method returns normally for any argument, including null.
 */
public final class Preconditions {

  public static void requireNonNull(Object o) {
    // No check is performed.
  }
}
