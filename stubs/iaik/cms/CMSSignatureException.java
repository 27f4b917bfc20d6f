// Stand-in for the outside class iaik.cms.CMSSignatureException: a plain checked exception.
package iaik.cms;

/**
 * Signals that a CMS signature cannot be verified.
 */
public class CMSSignatureException extends CMSException {

  private static final long serialVersionUID = 1L;

  /** Creates an exception without message. */
  public CMSSignatureException() {
  }

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public CMSSignatureException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public CMSSignatureException(String message, Throwable cause) {
    super(message, cause);
  }
}
