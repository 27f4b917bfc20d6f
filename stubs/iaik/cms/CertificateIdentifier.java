// Stand-in for the outside class iaik.cms.CertificateIdentifier: wraps a Bouncy Castle SignerId.
package iaik.cms;

import org.bouncycastle.cms.SignerId;

/**
 * Identifies the certificate of a signer.
 */
public class CertificateIdentifier {

  private final SignerId sid_;

  /**
   * Wraps a Bouncy Castle signer id.
   * @param sid the signer id
   */
  public CertificateIdentifier(SignerId sid) {
    sid_ = sid;
  }

  /**
   * Returns the Bouncy Castle signer id.
   * @return the signer id
   */
  public SignerId toSignerId() {
    return sid_;
  }
}
