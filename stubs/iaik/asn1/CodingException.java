// Stand-in for the outside class iaik.asn1.CodingException: a plain checked exception.
package iaik.asn1;

/**
 * Signals an ASN.1 encoding or decoding error.
 */
public class CodingException extends Exception {

  private static final long serialVersionUID = 1L;

  /** Creates an exception without message. */
  public CodingException() {
  }

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public CodingException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public CodingException(String message, Throwable cause) {
    super(message, cause);
  }
}
