package iaik.esi.sva.util;

import java.util.Date;

/**
 * Gives the time a validation judges the signature at.
 */
public interface ITimeStrategy {

  /**
   * Returns the validation time.
   * @return the time, or null for the current time
   */
  Date getTime();
}
