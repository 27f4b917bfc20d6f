package iaik.esi.sva.exception;

/**
 * Signals that a signature document cannot be read.
 */
public class SignatureUnmarshallingException extends Exception {

  private static final long serialVersionUID = 1L;

  /** Creates an exception without message. */
  public SignatureUnmarshallingException() {
    // The default message means getMessage never returns null for this exception.
    super("The signature document cannot be read");
  }

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public SignatureUnmarshallingException(String message) {
    super(message);
  }
}
