// Stand-in for the outside class iaik.xml.crypto.xades.timestamp.TimeStampToken: an RFC 3161 token of
// a XAdES time stamp, read and verified with Bouncy Castle.
package iaik.xml.crypto.xades.timestamp;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;

/**
 * A time-stamp token.
 */
public class TimeStampToken {

  private final org.bouncycastle.tsp.TimeStampToken token_;
  private final X509Certificate tsaCert_;

  /**
   * Parses a token.
   * @param der the DER encoded ContentInfo
   * @param candidates further certificates among which the TSA certificate is looked for
   * @throws TimeStampTokenException if it cannot be parsed
   */
  public TimeStampToken(byte[] der, List<X509Certificate> candidates) throws TimeStampTokenException {
    try {
      token_ = new org.bouncycastle.tsp.TimeStampToken(new CMSSignedData(der));
      X509Certificate found = null;
      for (Object h : token_.getCertificates().getMatches(token_.getSID())) {
        found = new X509Certificate(((X509CertificateHolder) h).getEncoded());
      }
      for (X509Certificate c : candidates) {
        if (found == null && token_.getSID().match(new X509CertificateHolder(c.getEncoded()))) {
          found = c;
        }
      }
      tsaCert_ = found;
    } catch (CMSException | TSPException | IOException | CertificateException e) {
      throw new TimeStampTokenException("Cannot parse time-stamp token", e);
    }
  }

  /**
   * Returns the Bouncy Castle token.
   * @return the token
   */
  public org.bouncycastle.tsp.TimeStampToken toBouncyCastle() {
    return token_;
  }

  /**
   * Returns the time of the time stamp.
   * @return the time
   */
  public Date getTime() {
    return token_.getTimeStampInfo().getGenTime();
  }

  /**
   * Returns the TSA certificate, an iaik.x509.X509Certificate.
   * @return the certificate, or null if neither the token nor the signature carries it
   */
  public java.security.cert.X509Certificate getTSACertificate() {
    return tsaCert_;
  }

  /**
   * Verifies the signature of the token; the signing-certificate attribute is not considered.
   * @param cert the TSA certificate
   * @return true if the signature verifies
   * @throws TimeStampTokenException if it cannot be checked, also where there is no certificate
   */
  public boolean validateSignature(java.security.cert.X509Certificate cert) throws TimeStampTokenException {
    if (cert == null) {
      throw new TimeStampTokenException("No TSA certificate to verify the time-stamp signature with");
    }
    try {
      return token_.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
    } catch (TSPException | OperatorCreationException e) {
      throw new TimeStampTokenException("Cannot verify the time-stamp signature", e);
    }
  }
}
