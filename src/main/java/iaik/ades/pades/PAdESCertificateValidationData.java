package iaik.ades.pades;

import iaik.ades.cades.CAdESCertificateValidationData;
import iaik.ades.cades.CAdESRevocationData;
import iaik.cms.SignedDataStream;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

/**
 * This class represents the validation data in a PAdES signature.
 * 
 */
public class PAdESCertificateValidationData extends CAdESCertificateValidationData
{

  /**
   * The constructor building the certificate validation data from the signed data of a signature.
   * The signed data is also required to identify the chain of certificates.
   * 
   * @param signedData
   *          the signature crypto object for a signature
   * @param additonalCertificates
   *          the additional certificates
   * @param crls
   *          the revocation lists
   * @param ocsps
   *          the OCSP responses
   */
  public PAdESCertificateValidationData(SignedDataStream signedData, X509Certificate[] additonalCertificates,
      X509CRL[] crls, OCSPResponse[] ocsps)
  {
    // Revocation data for this object is created through buildRevocationData, which this class
    // overrides.
    super(signedData, additonalCertificates, crls, ocsps);
  }

  /**
   * The constructor building a validation data class that only represents the certificates (chain)
   * in a signature.
   * 
   * @param signedData
   *          the signature crypto object for a signature
   */
  public PAdESCertificateValidationData(SignedDataStream signedData)
  {
    // Only the certificates in signedData are represented; no extra CRLs or OCSP responses.
    super(signedData);
  }

  /**
   * Builds the revocation data for this PAdES signature.
   * 
   * @param crls
   *          the revocation lists
   * @param ocsps
   *          the OCSP responses
   * @return the revocation data
   */
  @Override
  protected CAdESRevocationData buildRevocationData(X509CRL[] crls, OCSPResponse[] ocsps)
  {
    // The override makes the revocation data built here of the PAdES type instead of the CAdES
    // type.
    return new PAdESRevocationData(crls, ocsps);
  }
}
