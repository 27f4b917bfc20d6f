package iaik.esi.sva.exception.SignersCertId;

/**
 * Signals that the signature holds no issuer and serial number.
 */
public class NoIssuerSerialFoundException extends Exception {

  /**
   * This is checked, and it applies when issuer and serial are absent.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public NoIssuerSerialFoundException(String message) {
    super(message);
  }
}
