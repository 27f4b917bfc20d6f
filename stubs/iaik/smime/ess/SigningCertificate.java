// Stand-in for the outside class iaik.smime.ess.SigningCertificate: the ESS signing-certificate
// attribute read with Bouncy Castle.
package iaik.smime.ess;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * The signing-certificate attribute (SHA-1 certificate ids).
 */
public class SigningCertificate {

  private final ESSCertID[] ids_;

  /**
   * Creates the attribute from its Bouncy Castle ids.
   * @param ids the ids
   */
  public SigningCertificate(org.bouncycastle.asn1.ess.ESSCertID[] ids) {
    ids_ = new ESSCertID[ids.length];
    for (int i = 0; i < ids.length; i++) {
      ids_[i] = new ESSCertID(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1), ids[i].getCertHash(),
          ids[i].getIssuerSerial());
    }
  }

  /**
   * Returns the certificate ids.
   * @return the ids
   */
  public ESSCertID[] getESSCertIDs() {
    return ids_;
  }
}
