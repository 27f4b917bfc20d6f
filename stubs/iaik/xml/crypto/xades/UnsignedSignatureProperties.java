// Stand-in for the outside type iaik.xml.crypto.xades.UnsignedSignatureProperties: the xades:UnsignedSignatureProperties element.
package iaik.xml.crypto.xades;

import java.util.List;

/**
 * The unsigned signature properties.
 */
public interface UnsignedSignatureProperties {

  /**
   * Returns the signature time stamps.
   * @return the time stamps, never null
   */
  List<SignatureTimeStamp> getSignatureTimeStamps();

  /**
   * Returns the archive time stamps (XAdES 1.3.2 and 1.4.1).
   * @return the time stamps, never null
   */
  List<ArchiveTimeStamp> getArchiveTimeStamps();

  /**
   * Returns the SigAndRefs and RefsOnly time stamps.
   * @return the time stamps, never null
   */
  List<XAdESTimeStamp> getRefsTimeStamps();

  /**
   * Returns the certificate values.
   * @return the values, or null
   */
  CertificateValues getCertificateValues();

  /**
   * Returns the revocation values.
   * @return the values, or null
   */
  RevocationValues getRevocationValues();

  /**
   * Returns the validation data of a time stamp.
   * @param timeStamp the time stamp
   * @return the data, or null
   */
  TimeStampValidationData getTimestampValidationData(XAdESTimeStamp timeStamp);
}
