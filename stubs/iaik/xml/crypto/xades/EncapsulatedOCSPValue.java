// Stand-in for the outside type iaik.xml.crypto.xades.EncapsulatedOCSPValue: the xades:EncapsulatedOCSPValue element.
package iaik.xml.crypto.xades;

/**
 * An encapsulated OCSP response.
 */
public interface EncapsulatedOCSPValue {

  /**
   * Returns the DER encoded OCSP response.
   * @return the encoding
   */
  byte[] getOCSPResponse();
}
