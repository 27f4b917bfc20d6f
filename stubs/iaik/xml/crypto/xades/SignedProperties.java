// Stand-in for the outside type iaik.xml.crypto.xades.SignedProperties: the xades:SignedProperties element.
package iaik.xml.crypto.xades;

/**
 * The signed properties.
 */
public interface SignedProperties {

  /**
   * Returns the signed signature properties.
   * @return the properties, or null
   */
  SignedSignatureProperties getSignedSignatureProperties();

  /**
   * Returns the signed data object properties.
   * @return the properties, or null
   */
  SignedDataObjectProperties getSignedDataObjectProperties();
}
