// Stand-in for the outside class iaik.pdf.parameters.CertificateValidationData: certificates, CRLs
// and OCSP responses of a PDF's DSS dictionary (read with PDFBox).
package iaik.pdf.parameters;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.List;

/**
 * Validation data: certificates, CRLs and OCSP responses.
 */
public class CertificateValidationData {

  private final X509Certificate[] certs_;
  private final X509CRL[] crls_;
  private final OCSPResponse[] ocsps_;

  /**
   * Creates validation data.
   * @param certs the certificates
   * @param crls the CRLs
   * @param ocsps the OCSP responses
   */
  public CertificateValidationData(List<X509Certificate> certs, List<X509CRL> crls, List<OCSPResponse> ocsps) {
    certs_ = certs.toArray(new X509Certificate[0]);
    crls_ = crls.toArray(new X509CRL[0]);
    ocsps_ = ocsps.toArray(new OCSPResponse[0]);
  }

  /**
   * Returns the certificates.
   * @return the certificates, never null
   */
  public X509Certificate[] getCertificates() {
    return certs_;
  }

  /**
   * Returns the CRLs.
   * @return the CRLs, never null
   */
  public X509CRL[] getCrls() {
    return crls_;
  }

  /**
   * Returns the OCSP responses.
   * @return the responses, never null
   */
  public OCSPResponse[] getOcspResponses() {
    return ocsps_;
  }
}
