// Stand-in for the outside class iaik.cms.InvalidSignatureValueException: a plain checked exception.
package iaik.cms;

/**
 * Signals that the signature value does not verify.
 */
public class InvalidSignatureValueException extends CMSSignatureException {

  private static final long serialVersionUID = 1L;

  /** Creates an exception without message. */
  public InvalidSignatureValueException() {
  }

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public InvalidSignatureValueException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public InvalidSignatureValueException(String message, Throwable cause) {
    super(message, cause);
  }
}
