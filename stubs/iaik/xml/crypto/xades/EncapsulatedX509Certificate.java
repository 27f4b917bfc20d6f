// Stand-in for the outside type iaik.xml.crypto.xades.EncapsulatedX509Certificate: the xades:EncapsulatedX509Certificate element.
package iaik.xml.crypto.xades;

import java.security.cert.X509Certificate;

/**
 * An encapsulated certificate.
 */
public interface EncapsulatedX509Certificate {

  /**
   * Returns the certificate, an iaik.x509.X509Certificate.
   * @return the certificate
   */
  X509Certificate getX509Certificate();
}
