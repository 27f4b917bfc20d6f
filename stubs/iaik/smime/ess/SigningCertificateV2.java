// Stand-in for the outside class iaik.smime.ess.SigningCertificateV2: the ESS
// signing-certificate-v2 attribute read with Bouncy Castle.
package iaik.smime.ess;

import org.bouncycastle.asn1.ess.ESSCertIDv2;

/**
 * The signing-certificate-v2 attribute.
 */
public class SigningCertificateV2 {

  private final ESSCertID[] ids_;

  /**
   * Creates the attribute from its Bouncy Castle ids.
   * @param ids the ids
   */
  public SigningCertificateV2(ESSCertIDv2[] ids) {
    ids_ = new ESSCertID[ids.length];
    for (int i = 0; i < ids.length; i++) {
      ids_[i] = new ESSCertID(ids[i].getHashAlgorithm(), ids[i].getCertHash(), ids[i].getIssuerSerial());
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
