/*
 * Lets LoadFailureController check whether a retry is allowed and then start one.
 */
package unnamed;

public interface Reloader {
  void retry();

  boolean canRetry();
}
