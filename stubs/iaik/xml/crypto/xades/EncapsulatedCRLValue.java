// Stand-in for the outside type iaik.xml.crypto.xades.EncapsulatedCRLValue: the xades:EncapsulatedCRLValue element.
package iaik.xml.crypto.xades;

import java.security.cert.X509CRL;

/**
 * An encapsulated CRL.
 */
public interface EncapsulatedCRLValue {

  /**
   * Returns the CRL, an iaik.x509.X509CRL.
   * @return the CRL
   */
  X509CRL getCRL();
}
