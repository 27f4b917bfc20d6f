package iaik.esi.sva.exception.CryptoVerification;

/**
 * Signals that signed data was changed.
 */
public class ObjectIntegrityCheckFailedException extends Exception {

  /**
   * This is checked, and it is kept apart from a signature value that fails to verify.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public ObjectIntegrityCheckFailedException(String message) {
    super(message);
  }
}
