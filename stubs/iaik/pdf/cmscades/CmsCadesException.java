// Stand-in for the outside class iaik.pdf.cmscades.CmsCadesException: a plain checked exception.
package iaik.pdf.cmscades;

/**
 * Signals an error while reading a CAdES signature.
 */
public class CmsCadesException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public CmsCadesException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public CmsCadesException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates an exception with a cause.
   * @param cause the cause
   */
  public CmsCadesException(Throwable cause) {
    super(cause);
  }
}
