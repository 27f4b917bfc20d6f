// Stand-in for the outside class iaik.pdf.signature.DocumentTimestamp: an ETSI.RFC3161 document time
// stamp of a PDF; its token is bound to the signed byte ranges so a wrong imprint fails verification.
package iaik.pdf.signature;

import iaik.pdf.parameters.PadesLTVParameters;
import iaik.tsp.TimeStampToken;

import java.io.IOException;

/**
 * A document time stamp of a PDF document.
 */
public class DocumentTimestamp implements PdfSignatureDetails {

  private final TimeStampToken token_;
  private final PadesLTVParameters ltv_;

  /**
   * Creates a document time stamp.
   * @param token the token, bound to the bytes it covers
   * @param ltv the LTV data of the document
   */
  public DocumentTimestamp(TimeStampToken token, PadesLTVParameters ltv) {
    token_ = token;
    ltv_ = ltv;
  }

  /**
   * Returns the time-stamp token.
   * @return the token
   * @throws PdfSignatureException never here
   * @throws IOException never here
   */
  public TimeStampToken getDocumentTimeStamp() throws PdfSignatureException, IOException {
    return token_;
  }

  /**
   * Returns the LTV data of the document's DSS dictionary.
   * @return the LTV data
   * @throws PdfSignatureException never here
   */
  public PadesLTVParameters getLTVParams() throws PdfSignatureException {
    return ltv_;
  }
}
