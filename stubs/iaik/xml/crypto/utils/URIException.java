// Stand-in for the outside class iaik.xml.crypto.utils.URIException: a plain checked exception.
package iaik.xml.crypto.utils;

/**
 * Signals that a URI cannot be built.
 */
public class URIException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public URIException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public URIException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates an exception with a cause.
   * @param cause the cause
   */
  public URIException(Throwable cause) {
    super(cause);
  }
}
