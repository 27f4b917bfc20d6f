// Stand-in for the outside class iaik.x509.ocsp.OCSPResponse: wraps a Bouncy Castle OCSPResp.
package iaik.x509.ocsp;

import iaik.asn1.CodingException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;

/**
 * An OCSP response.
 */
public class OCSPResponse {

  private final OCSPResp resp_;

  /**
   * Parses a DER encoded OCSP response.
   * @param encoded the encoding
   * @throws IOException if it cannot be parsed
   */
  public OCSPResponse(byte[] encoded) throws IOException {
    resp_ = new OCSPResp(encoded);
  }

  /**
   * Builds a successful response around a basic response.
   * @param basic the basic response
   * @throws CodingException if it cannot be built
   */
  public OCSPResponse(BasicOCSPResponse basic) throws CodingException {
    try {
      resp_ = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic.toBasicOCSPResp());
    } catch (OCSPException e) {
      throw new CodingException("Cannot build OCSP response", e);
    }
  }

  /**
   * Returns the basic response this response carries.
   * @return the basic response, or null if it carries none
   * @throws OCSPException if it cannot be read
   */
  public BasicOCSPResp getBasicOCSPResp() throws OCSPException {
    Object o = resp_.getResponseObject();
    return o instanceof BasicOCSPResp ? (BasicOCSPResp) o : null;
  }

  /**
   * Returns the DER encoding.
   * @return the encoding
   */
  public byte[] getEncoded() {
    try {
      return resp_.getEncoded();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns the hash of the encoded response.
   * @param algorithm the hash algorithm name
   * @return the hash
   * @throws NoSuchAlgorithmException if the algorithm is unknown
   */
  public byte[] getFingerprint(String algorithm) throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(algorithm).digest(getEncoded());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCSPResponse && Arrays.equals(getEncoded(), ((OCSPResponse) o).getEncoded());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(getEncoded());
  }
}
