// Stand-in for the outside class iaik.pdf.signature.ApprovalSignature: an approval signature of a PDF
// whose CMS carries the signed byte ranges as detached content (PDFBox and Bouncy Castle).
package iaik.pdf.signature;

import iaik.pdf.asn1objects.RevocationInfoArchival;
import iaik.pdf.cmscades.CadesSignature;
import iaik.x509.X509Certificate;

import java.util.Calendar;

/**
 * An approval signature of a PDF document.
 */
public class ApprovalSignature implements PdfSignatureDetails {

  private final CadesSignature cms_;
  private final RevocationInfoArchival revocation_;
  private final Calendar signingTime_;
  private final X509Certificate signerCert_;

  /**
   * Creates an approval signature.
   * @param cms the CMS signature
   * @param revocation the archived revocation information, or null
   * @param signingTime the signing time
   * @param signerCert the signer certificate
   */
  public ApprovalSignature(CadesSignature cms, RevocationInfoArchival revocation, Calendar signingTime,
      X509Certificate signerCert) {
    cms_ = cms;
    revocation_ = revocation;
    signingTime_ = signingTime;
    signerCert_ = signerCert;
  }

  /**
   * Returns the CMS signature.
   * @return the CMS signature
   */
  public CadesSignature getCMSSignature() {
    return cms_;
  }

  /**
   * Returns the archived revocation information.
   * @return the information, or null if the signature has none
   */
  public RevocationInfoArchival getRevocationInformation() {
    return revocation_;
  }

  /**
   * Returns the signing time.
   * @return the signing time
   */
  public Calendar getSigningTime() {
    return signingTime_;
  }

  /**
   * Returns the signer certificate.
   * @return the certificate
   */
  public X509Certificate getSignerCertificate() {
    return signerCert_;
  }
}
