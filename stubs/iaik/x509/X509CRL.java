// Stand-in for the outside class iaik.x509.X509CRL: a java.security.cert.X509CRL that delegates to
// the CRL the JDK's own (SUN) CertificateFactory parses.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate revocation list.
 */
public class X509CRL extends java.security.cert.X509CRL {

  /**
   * Every method below delegates to this CRL, which the JDK's SUN certificate factory parsed,
   * unlike IAIK-JCE's X509CRL, which decodes the ASN.1 itself; encodings, names and revocation
   * checks are therefore the JDK's.
   */
  private final java.security.cert.X509CRL crl_;

  /**
   * Parses a DER or PEM encoded CRL.
   * @param in the encoded CRL
   * @throws CRLException if it cannot be parsed
   */
  public X509CRL(InputStream in) throws CRLException {
    try {
      crl_ = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509", "SUN").generateCRL(in);
    } catch (NoSuchProviderException | CertificateException e) {
      throw new CRLException(e);
    }
  }

  /**
   * Parses a DER encoded CRL.
   * @param encoded the encoding
   * @throws CRLException if it cannot be parsed
   */
  public X509CRL(byte[] encoded) throws CRLException {
    this(new ByteArrayInputStream(encoded));
  }

  @Override
  public byte[] getEncoded() throws CRLException {
    return crl_.getEncoded();
  }

  @Override
  public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
      NoSuchProviderException, SignatureException {
    crl_.verify(key);
  }

  @Override
  public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    crl_.verify(key, sigProvider);
  }

  @Override
  public int getVersion() {
    return crl_.getVersion();
  }

  @Override
  public Principal getIssuerDN() {
    return crl_.getIssuerDN();
  }

  @Override
  public X500Principal getIssuerX500Principal() {
    return crl_.getIssuerX500Principal();
  }

  @Override
  public Date getThisUpdate() {
    return crl_.getThisUpdate();
  }

  @Override
  public Date getNextUpdate() {
    return crl_.getNextUpdate();
  }

  @Override
  public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
    return crl_.getRevokedCertificate(serialNumber);
  }

  @Override
  public Set<? extends X509CRLEntry> getRevokedCertificates() {
    return crl_.getRevokedCertificates();
  }

  @Override
  public byte[] getTBSCertList() throws CRLException {
    return crl_.getTBSCertList();
  }

  @Override
  public byte[] getSignature() {
    return crl_.getSignature();
  }

  @Override
  public String getSigAlgName() {
    return crl_.getSigAlgName();
  }

  @Override
  public String getSigAlgOID() {
    return crl_.getSigAlgOID();
  }

  @Override
  public byte[] getSigAlgParams() {
    return crl_.getSigAlgParams();
  }

  @Override
  public String toString() {
    return crl_.toString();
  }

  @Override
  public boolean isRevoked(Certificate cert) {
    return crl_.isRevoked(cert);
  }

  @Override
  public boolean hasUnsupportedCriticalExtension() {
    return crl_.hasUnsupportedCriticalExtension();
  }

  @Override
  public Set<String> getCriticalExtensionOIDs() {
    return crl_.getCriticalExtensionOIDs();
  }

  @Override
  public Set<String> getNonCriticalExtensionOIDs() {
    return crl_.getNonCriticalExtensionOIDs();
  }

  @Override
  public byte[] getExtensionValue(String oid) {
    return crl_.getExtensionValue(oid);
  }
}
