// Stand-in for the outside type iaik.xml.crypto.xades.TimeStampValidationData: the xadesv141:TimeStampValidationData element.
package iaik.xml.crypto.xades;

/**
 * The validation data of a time stamp.
 */
public interface TimeStampValidationData {

  /**
   * Returns the certificate values.
   * @return the values, or null if absent
   */
  CertificateValues getCertificateValues();

  /**
   * Returns the revocation values.
   * @return the values, or null if absent
   */
  RevocationValues getRevocationValues();
}
