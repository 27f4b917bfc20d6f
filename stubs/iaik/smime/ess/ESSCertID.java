// Stand-in for the outside class iaik.smime.ess.ESSCertID: an ESSCertID or ESSCertIDv2 read with
// Bouncy Castle.
package iaik.smime.ess;

import iaik.asn1.structures.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.IssuerSerial;

/**
 * Identifies a certificate by its hash and, optionally, its issuer and serial number.
 */
public class ESSCertID {

  private final AlgorithmIdentifier hashAlg_;
  private final byte[] certHash_;
  private final IssuerSerial issuerSerial_;

  /**
   * Creates a certificate id.
   * @param hashAlg the hash algorithm
   * @param certHash the certificate hash
   * @param issuerSerial the issuer and serial, may be null
   */
  public ESSCertID(AlgorithmIdentifier hashAlg, byte[] certHash, IssuerSerial issuerSerial) {
    hashAlg_ = hashAlg;
    certHash_ = certHash;
    issuerSerial_ = issuerSerial;
  }

  /**
   * Returns the hash algorithm.
   * @return the algorithm
   */
  public AlgorithmID getHashAlgorithm() {
    return new AlgorithmID(hashAlg_);
  }

  /**
   * Returns the certificate hash.
   * @return the hash
   */
  public byte[] getCertHash() {
    return certHash_;
  }

  /**
   * Checks whether this id names the given certificate: its hash, and issuer and serial if given.
   * @param cert the certificate
   * @return true if it does
   * @throws NoSuchAlgorithmException if the hash algorithm is unknown
   */
  public boolean identifiesCert(X509Certificate cert) throws NoSuchAlgorithmException {
    try {
      byte[] hash = MessageDigest.getInstance(getHashAlgorithm().getImplementationName()).digest(cert.getEncoded());
      if (!Arrays.equals(hash, certHash_)) {
        return false;
      }
    } catch (CertificateEncodingException e) {
      return false;
    }
    if (issuerSerial_ == null) {
      return true;
    }
    if (!issuerSerial_.getSerial().getValue().equals(cert.getSerialNumber())) {
      return false;
    }
    X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
    for (GeneralName n : issuerSerial_.getIssuer().getNames()) {
      if (n.getTagNo() == GeneralName.directoryName && X500Name.getInstance(n.getName()).equals(issuer)) {
        return true;
      }
    }
    return false;
  }
}
