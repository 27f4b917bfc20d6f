// Stand-in for the outside type iaik.xml.crypto.xades.XAdESTimeStamp: a XAdES time-stamp container; validate recomputes the message imprint.
package iaik.xml.crypto.xades;

import iaik.xml.crypto.xades.timestamp.TimeStampToken;

import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * A XAdES time stamp.
 */
public interface XAdESTimeStamp {

  /**
   * Returns the time-stamp token.
   * @return the token
   */
  TimeStampToken getTimeStampToken();

  /**
   * Checks that the token's message imprint is the hash of what this kind of time stamp covers.
   * @param context the validation context
   * @return true if it is
   * @throws XMLSignatureException if the covered data cannot be read
   */
  boolean validate(XMLValidateContext context) throws XMLSignatureException;
}
