// Stand-in for the outside type iaik.xml.crypto.xades.SigningCertificate: the xades:SigningCertificate element.
package iaik.xml.crypto.xades;

import java.util.List;

/**
 * The signing certificate property.
 */
public interface SigningCertificate {

  /**
   * Returns the certificate ids.
   * @return the ids
   */
  List<CertID> getCertIDs();
}
