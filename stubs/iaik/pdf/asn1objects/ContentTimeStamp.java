// Stand-in for the outside class iaik.pdf.asn1objects.ContentTimeStamp: a content time stamp whose
// token's imprint must equal the signer's content digest.
package iaik.pdf.asn1objects;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSParsingException;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

/**
 * A CAdES content time stamp.
 */
public class ContentTimeStamp {

  /** The attribute type, 1.2.840.113549.1.9.16.2.20. */
  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.20");

  private final TimeStampToken token_;
  private final byte[] contentDigest_;
  private final AlgorithmID digestAlg_;

  /**
   * Binds a time stamp to the content digest it covers.
   * @param token the token's ContentInfo
   * @param contentDigest the content digest
   * @param digestAlg the algorithm of the content digest
   * @throws CMSParsingException if the token cannot be parsed
   */
  public ContentTimeStamp(ASN1Object token, byte[] contentDigest, AlgorithmID digestAlg) throws CMSParsingException {
    token_ = new TimeStampToken(token);
    contentDigest_ = contentDigest;
    digestAlg_ = digestAlg;
  }

  /**
   * Verifies the imprint and the signature of the token.
   * @param cert the TSA certificate, or null for the token's own
   * @throws TspVerificationException if it does not verify
   * @throws CmsCadesException if the token hashes with another algorithm than the content digest
   */
  public void verifyTimeStampToken(X509Certificate cert) throws TspVerificationException, CmsCadesException {
    if (!token_.getHashAlgorithm().toAlgorithmIdentifier().getAlgorithm()
        .equals(digestAlg_.toAlgorithmIdentifier().getAlgorithm())) {
      throw new CmsCadesException("Time stamp and content digest use different hash algorithms");
    }
    Imprint.verify(token_, contentDigest_, cert);
  }

  /**
   * Returns the time-stamp token.
   * @return the token
   * @throws CmsCadesException never here
   */
  public TimeStampToken getTimeStampToken() throws CmsCadesException {
    return token_;
  }
}
