package error;

/**
 * report returns normally for any exception, so callers that catch and report carry on without
 * rethrowing.
 */
public final class ErrorReporter {

  public static void report(Exception e) {
    // Nothing is reported.
  }
}
