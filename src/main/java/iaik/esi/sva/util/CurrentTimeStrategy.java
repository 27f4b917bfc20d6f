package iaik.esi.sva.util;

import java.util.Date;

/**
 * Validates at the current time.
 */
public class CurrentTimeStrategy implements ITimeStrategy {

  /**
   * Returns the current time.
   * @return the current time
   */
  public Date getTime() {
    // A new Date on every call, so each validation reads the clock when it asks.
    return new Date();
  }
}
