// Stand-in for the outside class iaik.cms.CMSParsingException: a plain checked exception.
package iaik.cms;

/**
 * Signals that CMS data cannot be parsed.
 */
public class CMSParsingException extends CMSException {

  private static final long serialVersionUID = 1L;

  /** Creates an exception without message. */
  public CMSParsingException() {
  }

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public CMSParsingException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public CMSParsingException(String message, Throwable cause) {
    super(message, cause);
  }
}
