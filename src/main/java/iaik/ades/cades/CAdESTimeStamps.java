package iaik.ades.cades;

import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;

import java.util.Set;

/**
 * The time stamps of a CAdES signature.
 */
public interface CAdESTimeStamps extends TimeStamps {

  /**
   * Returns the content time stamps.
   * @return the time stamps
   */
  Set<TimeStamp> getContentTimeStamps();
}
