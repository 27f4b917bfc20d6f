// Stand-in for the outside class iaik.cms.CertificateNotFoundException: a plain checked exception.
package iaik.cms;

/**
 * Signals that a certificate cannot be found.
 */
public class CertificateNotFoundException extends CMSException {

  private static final long serialVersionUID = 1L;

  /** Creates an exception without message. */
  public CertificateNotFoundException() {
  }

  /**
   * Creates an exception with a message.
   * @param message the message
   */
  public CertificateNotFoundException(String message) {
    super(message);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param message the message
   * @param cause the cause
   */
  public CertificateNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }
}
