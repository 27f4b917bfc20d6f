// Stand-in for the outside type iaik.xml.crypto.xades.UnsignedProperties: the xades:UnsignedProperties element.
package iaik.xml.crypto.xades;

/**
 * The unsigned properties.
 */
public interface UnsignedProperties {

  /**
   * Returns the unsigned signature properties.
   * @return the properties, or null
   */
  UnsignedSignatureProperties getUnsignedSignatureProperties();
}
