// Stand-in for the outside type iaik.xml.crypto.xades.SignedSignatureProperties: the xades:SignedSignatureProperties element.
package iaik.xml.crypto.xades;

/**
 * The signed signature properties.
 */
public interface SignedSignatureProperties {

  /**
   * Returns the signing time.
   * @return the signing time, or null
   */
  SigningTime getSigningTime();

  /**
   * Returns the signing certificate property.
   * @return the property, or null
   */
  SigningCertificate getSigningCertificate();
}
