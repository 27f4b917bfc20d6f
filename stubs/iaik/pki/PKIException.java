// Stand-in for the outside class iaik.pki.PKIException: a plain checked exception.
package iaik.pki;

/**
 * Signals an error of the PKI module.
 */
public class PKIException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause, may be null
   */
  public PKIException(String message, Throwable cause) {
    super(message, cause);
  }
}
