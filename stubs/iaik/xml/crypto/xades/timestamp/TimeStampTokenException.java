// Stand-in for the outside class iaik.xml.crypto.xades.timestamp.TimeStampTokenException: a plain
// checked exception.
package iaik.xml.crypto.xades.timestamp;

/**
 * Signals that a time-stamp token cannot be checked.
 */
public class TimeStampTokenException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public TimeStampTokenException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public TimeStampTokenException(String message, Throwable cause) {
    super(message, cause);
  }
}
