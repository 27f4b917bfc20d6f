// Stand-in for the outside type iaik.pdf.signature.PdfSignatureInstance: opens a PDF to read its
// signatures.
package iaik.pdf.signature;

import java.io.IOException;

/**
 * Reads the signatures of a PDF document.
 */
public interface PdfSignatureInstance {

  /**
   * Opens a PDF document for verification.
   * @param fileName the file
   * @param password the password, or null
   * @throws IOException if it cannot be read
   */
  void initVerify(String fileName, String password) throws IOException;

  /**
   * Returns the signatures of the document.
   * @return the approval signatures and document time stamps
   */
  PdfSignatureDetails[] getSignatures();

  /**
   * Closes the document.
   * @throws IOException if closing fails
   */
  void closeDocument() throws IOException;
}
