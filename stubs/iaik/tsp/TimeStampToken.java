// Stand-in for the outside class iaik.tsp.TimeStampToken: wraps Bouncy Castle's TimeStampToken and
// verifies its signature (and, where the covered data is bound to it, its message imprint).
package iaik.tsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSParsingException;
import iaik.cms.CertificateNotFoundException;
import iaik.cms.SignedDataStream;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;

/**
 * An RFC 3161 time-stamp token.
 */
public class TimeStampToken {

  private final org.bouncycastle.tsp.TimeStampToken token_;
  private final byte[] coveredData_;

  /**
   * Parses a token from its ContentInfo.
   * @param obj the ContentInfo
   * @throws CMSParsingException if it is no time-stamp token
   */
  public TimeStampToken(ASN1Object obj) throws CMSParsingException {
    this(parse(obj), null);
  }

  /**
   * Wraps a Bouncy Castle token.
   * @param token the token
   * @param coveredData the data the token's imprint must cover, or null if it is not checked here
   */
  public TimeStampToken(org.bouncycastle.tsp.TimeStampToken token, byte[] coveredData) {
    token_ = token;
    coveredData_ = coveredData;
  }

  private static org.bouncycastle.tsp.TimeStampToken parse(ASN1Object obj) throws CMSParsingException {
    try {
      return new org.bouncycastle.tsp.TimeStampToken(ContentInfo.getInstance(obj.toPrimitive()));
    } catch (TSPException | IOException | IllegalArgumentException e) {
      throw new CMSParsingException("Cannot parse time-stamp token", e);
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
   * Returns the token content.
   * @return the TSTInfo
   */
  public TSTInfo getTSTInfo() {
    return new TSTInfo(token_.getTimeStampInfo());
  }

  /**
   * Returns the certificate of the time-stamping authority carried in the token.
   * @return the certificate, or null
   */
  public X509Certificate getSigningCertificate() {
    for (Object h : token_.getCertificates().getMatches(token_.getSID())) {
      try {
        return new X509Certificate(((X509CertificateHolder) h).getEncoded());
      } catch (IOException | CertificateException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Returns the hash algorithm of the message imprint.
   * @return the algorithm
   */
  public AlgorithmID getHashAlgorithm() {
    return new AlgorithmID(token_.getTimeStampInfo().getHashAlgorithm());
  }

  /**
   * Returns the token as SignedData.
   * @return the SignedData
   */
  public SignedDataStream getSignedData() {
    return new SignedDataStream(token_.toCMSSignedData());
  }

  /**
   * Verifies the token's signature with the given certificate, or the token's own where it is null.
   * @param cert the TSA certificate, may be null
   * @throws TspVerificationException if the token does not verify
   */
  public void verifyTimeStampToken(X509Certificate cert) throws TspVerificationException {
    if (cert == null) {
      cert = getSigningCertificate();
      if (cert == null) {
        throw new TspVerificationException("No TSA certificate");
      }
    }
    try {
      if (!token_.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
        throw new TspVerificationException("Time-stamp signature does not verify");
      }
    } catch (TSPException | OperatorCreationException e) {
      throw new TspVerificationException("Time-stamp signature does not verify", e);
    }
    if (coveredData_ != null) {
      try {
        byte[] hash = MessageDigest.getInstance(token_.getTimeStampInfo().getMessageImprintAlgOID().getId())
            .digest(coveredData_);
        if (!Arrays.equals(hash, token_.getTimeStampInfo().getMessageImprintDigest())) {
          throw new TspVerificationException("Message imprint does not match the time-stamped data");
        }
      } catch (NoSuchAlgorithmException e) {
        throw new TspVerificationException("Unknown imprint hash algorithm", e);
      }
    }
  }

  /**
   * Verifies the token with the certificate it carries.
   * @throws TspVerificationException if the token does not verify
   * @throws CertificateNotFoundException if the token carries no TSA certificate
   */
  public void verifyTimeStampToken() throws TspVerificationException, CertificateNotFoundException {
    X509Certificate cert = getSigningCertificate();
    if (cert == null) {
      throw new CertificateNotFoundException("No TSA certificate in the time-stamp token");
    }
    verifyTimeStampToken(cert);
  }

  /**
   * Checks whether the signing-certificate(-v2) attribute of the token names the certificate.
   * @param cert the certificate
   * @return true if it does
   * @throws CertificateException if the certificate cannot be encoded
   */
  public boolean isSigningCertificate(java.security.cert.X509Certificate cert) throws CertificateException {
    if (cert == null) {
      return false;
    }
    AttributeTable t = token_.getSignedAttributes();
    try {
      org.bouncycastle.asn1.cms.Attribute v1 = t.get(PKCSObjectIdentifiers.id_aa_signingCertificate);
      if (v1 != null) {
        for (ESSCertID id : SigningCertificate.getInstance(v1.getAttrValues().getObjectAt(0)).getCerts()) {
          if (Arrays.equals(id.getCertHash(), MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()))) {
            return true;
          }
        }
      }
      org.bouncycastle.asn1.cms.Attribute v2 = t.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
      if (v2 != null) {
        for (ESSCertIDv2 id : SigningCertificateV2.getInstance(v2.getAttrValues().getObjectAt(0)).getCerts()) {
          String alg = id.getHashAlgorithm().getAlgorithm().getId();
          if (Arrays.equals(id.getCertHash(), MessageDigest.getInstance(alg).digest(cert.getEncoded()))) {
            return true;
          }
        }
      }
    } catch (NoSuchAlgorithmException e) {
      throw new CertificateException(e);
    }
    return false;
  }
}
