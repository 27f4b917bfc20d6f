package iaik.esi.sva.exception.CryptoVerification;

/**
 * Signals that signed data cannot be found.
 */
public class NoSignedObjectFoundException extends Exception {

  /**
   * This is checked, so every caller of doCryptographicVerification must catch or declare it.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public NoSignedObjectFoundException(String message) {
    super(message);
  }
}
