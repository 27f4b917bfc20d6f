// Stand-in for the outside type iaik.xml.crypto.xades.SigningTime: the xades:SigningTime element.
package iaik.xml.crypto.xades;

import java.util.Date;

/**
 * The signing time property.
 */
public interface SigningTime {

  /**
   * Returns the time.
   * @return the time
   */
  Date getDate();
}
