// Stand-in for the outside class iaik.cms.OCSPRevocationInfo: an OCSP response carried as other
// revocation information of a SignedData, read with Bouncy Castle.
package iaik.cms;

import iaik.asn1.CodingException;
import iaik.x509.ocsp.BasicOCSPResponse;

import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * OCSP revocation information of a SignedData.
 */
public class OCSPRevocationInfo {

  private final Object value_;
  private final boolean basic_;

  /**
   * Wraps a value of the given format.
   * @param value the ASN.1 value
   * @param basic true for a bare BasicOCSPResponse, false for a full OCSPResponse
   */
  public OCSPRevocationInfo(Object value, boolean basic) {
    value_ = value;
    basic_ = basic;
  }

  /**
   * Returns the basic response.
   * @return the basic response
   * @throws CodingException if it cannot be read
   */
  public BasicOCSPResponse getBasicResponse() throws CodingException {
    try {
      if (basic_) {
        return new BasicOCSPResponse(new BasicOCSPResp(
            org.bouncycastle.asn1.ocsp.BasicOCSPResponse.getInstance(value_)));
      }
      Object o = new OCSPResp(OCSPResponse.getInstance(value_)).getResponseObject();
      if (!(o instanceof BasicOCSPResp)) {
        throw new CodingException("No basic OCSP response");
      }
      return new BasicOCSPResponse((BasicOCSPResp) o);
    } catch (OCSPException | IllegalArgumentException e) {
      throw new CodingException("Cannot read OCSP response", e);
    }
  }
}
