package iaik.esi.sva.exception;

/**
 * Signals that a validation cannot be run.
 */
public class ValidationException extends Exception {

  /**
   * This is checked, and it means the validation could not be run.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public ValidationException(String message) {
    super(message);
  }
}
