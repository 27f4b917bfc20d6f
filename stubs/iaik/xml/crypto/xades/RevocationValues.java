// Stand-in for the outside type iaik.xml.crypto.xades.RevocationValues: the xades:RevocationValues element.
package iaik.xml.crypto.xades;

import java.util.List;

/**
 * Revocation values.
 */
public interface RevocationValues {

  /**
   * Returns the encapsulated CRLs.
   * @return EncapsulatedCRLValue items, never null
   */
  @SuppressWarnings("rawtypes")
  List getCRLValues();

  /**
   * Returns the encapsulated OCSP responses.
   * @return EncapsulatedOCSPValue items, never null
   */
  @SuppressWarnings("rawtypes")
  List getOCSPValues();
}
