// Stand-in for the outside class iaik.smime.attributes.SignatureTimeStampToken: the value of the
// signature-time-stamp attribute, a time-stamp token read with Bouncy Castle.
package iaik.smime.attributes;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AttributeValue;
import iaik.cms.CMSParsingException;
import iaik.tsp.TimeStampToken;

/**
 * The value of a signature-time-stamp attribute.
 */
public class SignatureTimeStampToken extends AttributeValue {

  private ASN1Object obj_;
  private TimeStampToken token_;

  @Override
  public void decode(ASN1Object obj) throws CodingException {
    try {
      token_ = new TimeStampToken(obj);
      obj_ = obj;
    } catch (CMSParsingException e) {
      throw new CodingException("Cannot decode time-stamp token", e);
    }
  }

  @Override
  public ASN1Object toASN1Object() {
    return obj_;
  }

  /**
   * Returns the time-stamp token.
   * @return the token
   */
  public TimeStampToken getTimeStampToken() {
    return token_;
  }
}
