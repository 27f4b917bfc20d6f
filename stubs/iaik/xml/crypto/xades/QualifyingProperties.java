// Stand-in for the outside type iaik.xml.crypto.xades.QualifyingProperties: the xades:QualifyingProperties element.
package iaik.xml.crypto.xades;

/**
 * The qualifying properties of a XAdES signature.
 */
public interface QualifyingProperties {

  /**
   * Returns the signed properties.
   * @return the properties, or null
   */
  SignedProperties getSignedProperties();

  /**
   * Returns the unsigned properties.
   * @return the properties, or null
   */
  UnsignedProperties getUnsignedProperties();
}
