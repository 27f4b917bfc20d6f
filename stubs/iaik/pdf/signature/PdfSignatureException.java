// Stand-in for the outside class iaik.pdf.signature.PdfSignatureException: an IOException.
package iaik.pdf.signature;

import java.io.IOException;

/**
 * Signals an error while reading a PDF signature.
 */
public class PdfSignatureException extends IOException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public PdfSignatureException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public PdfSignatureException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates an exception with a cause.
   * @param cause the cause
   */
  public PdfSignatureException(Throwable cause) {
    super(cause);
  }
}
