// Stand-in for the outside type iaik.xml.crypto.xades.SignedDataObjectProperties: the xades:SignedDataObjectProperties element.
package iaik.xml.crypto.xades;

import java.util.List;

/**
 * The signed data object properties.
 */
public interface SignedDataObjectProperties {

  /**
   * Returns the all-data-objects time stamps.
   * @return the time stamps, never null
   */
  List<AllDataObjectsTimeStamp> getAllDataObjectsTimeStamps();

  /**
   * Returns the individual-data-objects time stamps.
   * @return the time stamps, never null
   */
  List<IndividualDataObjectsTimeStamp> getIndividualDataObjectsTimeStamps();
}
