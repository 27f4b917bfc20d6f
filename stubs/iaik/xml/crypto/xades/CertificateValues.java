// Stand-in for the outside type iaik.xml.crypto.xades.CertificateValues: the xades:CertificateValues element.
package iaik.xml.crypto.xades;

import java.util.List;

/**
 * Certificate values.
 */
public interface CertificateValues {

  /**
   * Returns the encapsulated certificates.
   * @return EncapsulatedX509Certificate items, never null
   */
  @SuppressWarnings("rawtypes")
  List getCertificates();
}
