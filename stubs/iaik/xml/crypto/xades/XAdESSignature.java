// Stand-in for the outside type iaik.xml.crypto.xades.XAdESSignature: an XML signature with XAdES qualifying properties, read from the DOM over the JDK's XML signature code.
package iaik.xml.crypto.xades;

import javax.xml.crypto.dsig.XMLSignature;

/**
 * A XAdES signature.
 */
public interface XAdESSignature extends XMLSignature {

  /**
   * Returns the qualifying properties.
   * @return the properties, or null
   */
  QualifyingProperties getQualifyingProperties();
}
