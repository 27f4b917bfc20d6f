// Stand-in for the outside class iaik.x509.X509Certificate: a java.security.cert.X509Certificate
// that delegates to the certificate the JDK's own (SUN) CertificateFactory parses.
package iaik.x509;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * An X.509 certificate.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

  private static final long serialVersionUID = 1L;

  private final java.security.cert.X509Certificate cert_;

  /**
   * Parses a DER or PEM encoded certificate.
   * @param in the encoded certificate
   * @throws CertificateException if it cannot be parsed
   */
  public X509Certificate(InputStream in) throws CertificateException {
    try {
      // In this stub the certificate is parsed by the JDK's "SUN" CertificateFactory, so a runtime
      // without that provider fails here with a CertificateException that wraps the
      // NoSuchProviderException. IAIK instead decodes the certificate with its own ASN.1 classes.
      cert_ = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
          .generateCertificate(in);
    } catch (NoSuchProviderException e) {
      throw new CertificateException(e);
    }
  }

  /**
   * Parses a DER encoded certificate.
   * @param encoded the encoding
   * @throws CertificateException if it cannot be parsed
   */
  public X509Certificate(byte[] encoded) throws CertificateException {
    this(new ByteArrayInputStream(encoded));
  }

  /**
   * Returns the signature algorithm of the certificate.
   * @return the algorithm
   */
  public AlgorithmID getSignatureAlgorithm() {
    try {
      // Each call re-encodes the certificate and parses it again with Bouncy Castle to read the
      // algorithm, so the returned AlgorithmID is a new object every time.
      return new AlgorithmID(new X509CertificateHolder(cert_.getEncoded()).getSignatureAlgorithm());
    } catch (IOException | CertificateEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns the hash of the encoded certificate.
   * @param algorithm the hash algorithm name
   * @return the hash
   * @throws NoSuchAlgorithmException if the algorithm is unknown
   */
  public byte[] getFingerprint(String algorithm) throws NoSuchAlgorithmException {
    try {
      return MessageDigest.getInstance(algorithm).digest(cert_.getEncoded());
    } catch (CertificateEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public byte[] getEncoded() throws CertificateEncodingException {
    return cert_.getEncoded();
  }

  /** Returns the issuer name whose toString is the RFC 2253 form, as XML signatures carry it. */
  @Override
  public Principal getIssuerDN() {
    // In this stub the result is a plain anonymous Principal. It does not override equals, so two
    // calls for the same name give unequal objects, and it cannot be cast to
    // iaik.asn1.structures.Name, which is what IAIK returns here.
    return rfc2253(cert_.getIssuerX500Principal());
  }

  /** Returns the subject name whose toString is the RFC 2253 form. */
  @Override
  public Principal getSubjectDN() {
    return rfc2253(cert_.getSubjectX500Principal());
  }

  private static Principal rfc2253(X500Principal p) {
    String name = p.getName();
    return new Principal() {
      public String getName() {
        return name;
      }

      @Override
      public String toString() {
        return name;
      }
    };
  }

  @Override
  public X500Principal getIssuerX500Principal() {
    return cert_.getIssuerX500Principal();
  }

  @Override
  public X500Principal getSubjectX500Principal() {
    return cert_.getSubjectX500Principal();
  }

  @Override
  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity();
  }

  @Override
  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity(date);
  }

  @Override
  public int getVersion() {
    return cert_.getVersion();
  }

  @Override
  public BigInteger getSerialNumber() {
    return cert_.getSerialNumber();
  }

  @Override
  public Date getNotBefore() {
    return cert_.getNotBefore();
  }

  @Override
  public Date getNotAfter() {
    return cert_.getNotAfter();
  }

  @Override
  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return cert_.getTBSCertificate();
  }

  @Override
  public byte[] getSignature() {
    return cert_.getSignature();
  }

  @Override
  public String getSigAlgName() {
    return cert_.getSigAlgName();
  }

  @Override
  public String getSigAlgOID() {
    return cert_.getSigAlgOID();
  }

  @Override
  public byte[] getSigAlgParams() {
    return cert_.getSigAlgParams();
  }

  @Override
  public boolean[] getIssuerUniqueID() {
    return cert_.getIssuerUniqueID();
  }

  @Override
  public boolean[] getSubjectUniqueID() {
    return cert_.getSubjectUniqueID();
  }

  @Override
  public boolean[] getKeyUsage() {
    return cert_.getKeyUsage();
  }

  @Override
  public List<String> getExtendedKeyUsage() throws java.security.cert.CertificateParsingException {
    return cert_.getExtendedKeyUsage();
  }

  @Override
  public int getBasicConstraints() {
    return cert_.getBasicConstraints();
  }

  @Override
  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
      NoSuchProviderException, SignatureException {
    cert_.verify(key);
  }

  @Override
  public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key, sigProvider);
  }

  @Override
  public void verify(PublicKey key, Provider sigProvider) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, SignatureException {
    cert_.verify(key, sigProvider);
  }

  @Override
  public PublicKey getPublicKey() {
    return cert_.getPublicKey();
  }

  @Override
  public String toString() {
    return cert_.toString();
  }

  @Override
  public boolean hasUnsupportedCriticalExtension() {
    return cert_.hasUnsupportedCriticalExtension();
  }

  @Override
  public Set<String> getCriticalExtensionOIDs() {
    return cert_.getCriticalExtensionOIDs();
  }

  @Override
  public Set<String> getNonCriticalExtensionOIDs() {
    return cert_.getNonCriticalExtensionOIDs();
  }

  @Override
  public byte[] getExtensionValue(String oid) {
    return cert_.getExtensionValue(oid);
  }
}
