package iaik.ades.pades;

import iaik.ades.cades.CAdESRevocationData;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

/**
 * Represents the revocation data contained in a PAdES signature.
 * 
 */
public class PAdESRevocationData extends CAdESRevocationData
{

  /**
   * Constructor that stores the passed arrays of CRLs and OCSP responses.
   * 
   * @param crls
   *          the list of crls
   * @param ocsps
   *          the list of ocsp responses
   */
  public PAdESRevocationData(X509CRL[] crls, OCSPResponse[] ocsps)
  {
    // Adds nothing to the CAdES handling; only the type differs.
    super(crls, ocsps);
  }

}
