// Stand-in for the outside class iaik.cms.CMSException: a plain checked exception.
package iaik.cms;

/**
 * Signals a CMS error.
 */
public class CMSException extends Exception {

  private static final long serialVersionUID = 1L;

  /** Creates an exception without message. */
  public CMSException() {
  }

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public CMSException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public CMSException(String message, Throwable cause) {
    super(message, cause);
  }
}
