// Stand-in for the outside class iaik.pdf.asn1objects.ArchiveTimeStamp: the archive-time-stamp-v3
// attribute value; its token's imprint is checked against the imprint computed for the signature.
package iaik.pdf.asn1objects;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import iaik.cms.CMSParsingException;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

/**
 * An archive-time-stamp-v3.
 */
public class ArchiveTimeStamp extends AttributeValue {

  /** The attribute type, 0.4.0.1733.2.4. */
  public static final ObjectID oid = new ObjectID("0.4.0.1733.2.4");

  private ASN1Object obj_;
  private TimeStampToken token_;
  private byte[] expectedImprint_;

  /** Creates an empty value, to be decoded. */
  public ArchiveTimeStamp() {
  }

  /**
   * Creates an archive time stamp bound to the imprint it must carry.
   * @param timeStampToken the token's ContentInfo
   * @param expectedImprint the imprint computed for the signature
   * @throws CMSParsingException if the token cannot be parsed
   */
  public ArchiveTimeStamp(ASN1Object timeStampToken, byte[] expectedImprint) throws CMSParsingException {
    obj_ = timeStampToken;
    token_ = new TimeStampToken(timeStampToken);
    expectedImprint_ = expectedImprint;
  }

  @Override
  public void decode(ASN1Object obj) throws CodingException {
    try {
      token_ = new TimeStampToken(obj);
      obj_ = obj;
    } catch (CMSParsingException e) {
      throw new CodingException("Cannot decode archive time stamp", e);
    }
  }

  @Override
  public ASN1Object toASN1Object() {
    return obj_;
  }

  /**
   * Verifies the imprint and the signature of the token.
   * @param cert the TSA certificate, or null for the token's own
   * @throws TspVerificationException if it does not verify
   * @throws CmsCadesException if no expected imprint is known
   */
  public void verifyTimeStampToken(X509Certificate cert) throws TspVerificationException, CmsCadesException {
    if (expectedImprint_ == null) {
      throw new CmsCadesException("No expected imprint");
    }
    Imprint.verify(token_, expectedImprint_, cert);
  }

  /**
   * Returns the time-stamp token.
   * @return the token
   * @throws CmsCadesException if there is none
   */
  public TimeStampToken getTimeStampToken() throws CmsCadesException {
    if (token_ == null) {
      throw new CmsCadesException("No time-stamp token");
    }
    return token_;
  }
}
