package iaik.esi.sva.exception.SignersCertId;

/**
 * Signals that the signature holds no certificate digest.
 */
public class NoCertDigestIncludedException extends Exception {

  /**
   * This is checked, and it applies when the signature holds no digest at all.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public NoCertDigestIncludedException(String message) {
    super(message);
  }
}
