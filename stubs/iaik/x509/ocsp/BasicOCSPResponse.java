// Stand-in for the outside class iaik.x509.ocsp.BasicOCSPResponse: wraps a Bouncy Castle BasicOCSPResp.
package iaik.x509.ocsp;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * A basic OCSP response.
 */
public class BasicOCSPResponse {

  private final BasicOCSPResp resp_;

  /**
   * Wraps a Bouncy Castle basic response.
   * @param resp the response
   */
  public BasicOCSPResponse(BasicOCSPResp resp) {
    resp_ = resp;
  }

  /**
   * Returns the Bouncy Castle response.
   * @return the response
   */
  public BasicOCSPResp toBasicOCSPResp() {
    return resp_;
  }
}
