package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Set;

/**
 * Certificates and revocation data to validate a certificate with.
 */
public interface CertificateValidationData {

  /**
   * Returns the certificates.
   * @return the certificates
   */
  Set<X509Certificate> getCertificateData();

  /**
   * Returns the revocation data.
   * @return the revocation data
   */
  RevocationData getRevocationData();
}
