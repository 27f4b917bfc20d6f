package iaik.esi.sva.exception.SignersCertId;

/**
 * Signals that there is no signer certificate.
 */
public class NoSignerCertFoundException extends Exception {

  /**
   * This is checked, and it applies when no signer certificate exists at all.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public NoSignerCertFoundException(String message) {
    super(message);
  }
}
