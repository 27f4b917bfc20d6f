package iaik.ades;

import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Set;

/**
 * CRLs and OCSP responses.
 */
public interface RevocationData {

  /**
   * Returns the CRLs.
   * @return the CRLs
   */
  Set<X509CRL> getCrlData();

  /**
   * Returns the OCSP responses.
   * @return the responses
   */
  Set<OCSPResponse> getOcspData();
}
