package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * A time stamp of a signature.
 */
public interface TimeStamp {

  /**
   * Returns the certificate of the time-stamping authority.
   * @return the certificate
   */
  X509Certificate getSignatureCertificate();

  /**
   * Returns the data to validate the TSA certificate with.
   * @return the validation data
   */
  CertificateValidationData getSignatureCertificateValidationData();

  /**
   * Returns the time of the time stamp.
   * @return the time
   */
  Date getSigningTime();

  /**
   * Returns whether the time stamp was found valid when it was read.
   * @return true if it was
   */
  boolean isTimeStampValid();

  /**
   * Returns the name of the time stamp's algorithm.
   * @return the name
   */
  String getSignatureAlgorithm();

  /**
   * Returns the underlying time-stamp object of the signature library.
   * @return the object
   */
  Object getTimeStamp();
}
