package iaik.esi.sva.exception.CryptoVerification;

/**
 * Signals that the signature value does not verify.
 */
public class SignatureNotVerifiedException extends Exception {

  /**
   * This is checked, and it is raised only after the signed data itself has been found.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public SignatureNotVerifiedException(String message) {
    super(message);
  }
}
