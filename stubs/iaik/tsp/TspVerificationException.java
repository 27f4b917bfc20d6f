// Stand-in for the outside class iaik.tsp.TspVerificationException: a plain checked exception.
package iaik.tsp;

/**
 * Signals that a time-stamp token does not verify.
 */
public class TspVerificationException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public TspVerificationException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public TspVerificationException(String message, Throwable cause) {
    super(message, cause);
  }
}
