/*
 * Holds the data of one time-stamp in fields set once by the constructor. Nothing here validates
 * the stamp, so isTimeStampValid only reports the flag passed in.
 */
package iaik.ades.xades;

import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.x509.X509Certificate;

import java.util.Date;

public class XAdESTStamp implements TimeStamp {

  private X509Certificate signatureCertificate;
  private CertificateValidationData sigCertValData;
  private Date signingTime;
  private boolean isValid;
  private String sigAlgo;
  /**
   * The wrapped library time-stamp. Callers such as XAdESSignatureWrapper cast what getTimeStamp
   * returns to XAdESTimeStamp or a data-object time-stamp type, so it must be one of those for
   * their checks.
   */
  private Object originalTimeStamp;

  public XAdESTStamp(X509Certificate cert, CertificateValidationData certvaldata,
                     Date signdate, boolean valid, String algo,Object original) {

    signatureCertificate = cert;
    sigCertValData = certvaldata;
    signingTime = signdate;
    isValid = valid;
    sigAlgo = algo;
    originalTimeStamp = original;
  }

  @Override
  public X509Certificate getSignatureCertificate() {
    return signatureCertificate;
  }

  public CertificateValidationData getSignatureCertificateValidationData() {
    return sigCertValData;
  }

  @Override
  public Date getSigningTime() {
    // A null result makes doTimeStampCoherenceValidation treat the stamp as coherent without
    // comparing times.
    return signingTime;
  }

  @Override
  public boolean isTimeStampValid() {
    return isValid;
  }

  public String getSignatureAlgorithm() {
    return sigAlgo;
  }

  /**
   * Returns the wrapped time-stamp object.
   * @return the original time-stamp
   */
  @Override
  public Object getTimeStamp() {
    return originalTimeStamp;
  }

}
