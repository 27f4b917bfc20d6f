// Stand-in for the outside type iaik.xml.crypto.xades.DigestAlgAndValue: a digest algorithm and value.
package iaik.xml.crypto.xades;

import javax.xml.crypto.dsig.DigestMethod;

/**
 * A digest algorithm and value.
 */
public interface DigestAlgAndValue {

  /**
   * Returns the digest method.
   * @return the method
   */
  DigestMethod getDigestMethod();

  /**
   * Returns the digest value.
   * @return the value
   */
  byte[] getDigestValue();
}
