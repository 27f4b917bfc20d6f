// Stand-in for the outside class iaik.cms.InvalidContentHashException: a plain checked exception.
package iaik.cms;

/**
 * Signals that the signed content does not match its message digest.
 */
public class InvalidContentHashException extends CMSSignatureException {

  private static final long serialVersionUID = 1L;

  /** Creates an exception without message. */
  public InvalidContentHashException() {
  }

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public InvalidContentHashException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public InvalidContentHashException(String message, Throwable cause) {
    super(message, cause);
  }
}
