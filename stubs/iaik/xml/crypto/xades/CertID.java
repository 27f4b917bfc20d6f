// Stand-in for the outside type iaik.xml.crypto.xades.CertID: a xades:Cert element.
package iaik.xml.crypto.xades;

import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

/**
 * Identifies a certificate.
 */
public interface CertID {

  /**
   * Returns the certificate digest.
   * @return the digest
   */
  DigestAlgAndValue getCertDigest();

  /**
   * Returns the issuer and serial number.
   * @return the issuer and serial, or null
   */
  X509IssuerSerial getIssuerSerial();
}
