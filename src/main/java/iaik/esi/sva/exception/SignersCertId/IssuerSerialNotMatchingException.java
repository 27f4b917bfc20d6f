package iaik.esi.sva.exception.SignersCertId;

/**
 * Signals that issuer and serial number in the signature do not match the signer certificate.
 */
public class IssuerSerialNotMatchingException extends Exception {

  /**
   * This is checked, and it is kept separate from the case where issuer and serial are absent.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public IssuerSerialNotMatchingException(String message) {
    super(message);
  }
}
