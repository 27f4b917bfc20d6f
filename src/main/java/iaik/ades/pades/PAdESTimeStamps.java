package iaik.ades.pades;

import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESTimeStamps;

import java.util.Set;

/**
 * The time stamps of a PAdES signature.
 */
public interface PAdESTimeStamps extends CAdESTimeStamps {

  /**
   * Returns the document time stamps.
   * @return the time stamps
   */
  Set<TimeStamp> getDocumentTimeStamps();
}
