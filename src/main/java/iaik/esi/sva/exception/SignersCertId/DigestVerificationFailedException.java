package iaik.esi.sva.exception.SignersCertId;

/**
 * Signals that no certificate digest of the signature matches the signer certificate.
 */
public class DigestVerificationFailedException extends Exception {

  /**
   * This is checked, and it is thrown when digests exist but none of them matches.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public DigestVerificationFailedException(String message) {
    super(message);
  }
}
