// Stand-in for the outside class iaik.pdf.asn1objects.SignatureTimeStamp: a signature time stamp
// whose token's imprint must be the hash of the signature value it covers.
package iaik.pdf.asn1objects;

import iaik.asn1.ObjectID;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.smime.attributes.SignatureTimeStampToken;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

/**
 * A CAdES signature time stamp.
 */
public class SignatureTimeStamp {

  /** The attribute type, 1.2.840.113549.1.9.16.2.14. */
  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.14");

  private final TimeStampToken token_;
  private final byte[] signatureValue_;

  /**
   * Binds a time stamp to the signature value it covers.
   * @param tst the attribute value
   * @param signatureValue the signature value
   */
  public SignatureTimeStamp(SignatureTimeStampToken tst, byte[] signatureValue) {
    token_ = tst.getTimeStampToken();
    signatureValue_ = signatureValue;
  }

  /**
   * Verifies the imprint and the signature of the token.
   * @param cert the TSA certificate, or null for the token's own
   * @throws TspVerificationException if it does not verify
   * @throws CmsCadesException if the imprint cannot be computed
   */
  public void verifyTimeStampToken(X509Certificate cert) throws TspVerificationException, CmsCadesException {
    Imprint.verify(token_, Imprint.hash(token_, signatureValue_), cert);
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
