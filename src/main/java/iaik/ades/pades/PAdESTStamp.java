package iaik.ades.pades;

import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESCertificateValidationData;
import iaik.ades.cades.CAdESTStamp;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Class to represent time stamps in PAdES signatures.
 * 
 */
public class PAdESTStamp extends CAdESTStamp implements TimeStamp
{

  /**
   * Constructor from signing certificate, certificate validation data, signing date and validity,
   * all of these are required in case of PAdES.
   * 
   * @param cert
   *          the signing certificate
   * @param certvaldata
   *          the certificate validation data
   * @param signdate
   *          the signing date
   * @param valid
   *          the validity
   * @param algo
   *          the hash algorithm used to verify the signature
   * @param original
   *          the original signature time stamp instance
   */
  public PAdESTStamp(X509Certificate cert, CAdESCertificateValidationData certvaldata, Date signdate, boolean valid,
      String algo, Object original)
  {
    // Passes everything on unchanged; original is the source object, for example the
    // DocumentTimestamp when built in PAdESUtil.
    super(cert, certvaldata, signdate, valid, algo, original);
  }

}
