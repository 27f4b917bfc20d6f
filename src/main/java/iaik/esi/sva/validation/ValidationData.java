package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.x509.X509Certificate;

/**
 * What a validation is run on: a signature and, optionally, a signer certificate given apart.
 */
public class ValidationData {

  private final AdESSignature signature_;
  /**
   * Null until set; while null, getSignerCert falls back to the signature's own certificate on
   * every call.
   */
  private X509Certificate signerCert_;

  /**
   * Creates the data.
   * @param signature the signature
   */
  public ValidationData(AdESSignature signature) {
    signature_ = signature;
  }

  /**
   * Returns the signature.
   * @return the signature
   */
  public AdESSignature getSignature() {
    return signature_;
  }

  /**
   * Sets the signer certificate, instead of the signature's.
   * @param cert the certificate
   */
  public void setSignerCert(X509Certificate cert) {
    signerCert_ = cert;
  }

  /**
   * Returns the signer certificate: the one set, else the signature's.
   * @return the certificate
   */
  public X509Certificate getSignerCert() {
    // Setting null again restores the fallback to the signature's certificate.
    return signerCert_ != null ? signerCert_ : signature_.getSignerCertificate();
  }
}
