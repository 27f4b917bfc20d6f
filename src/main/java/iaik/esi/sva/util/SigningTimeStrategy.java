package iaik.esi.sva.util;

import java.util.Date;

/**
 * Validates at the signing time of the signature.
 */
public class SigningTimeStrategy implements ITimeStrategy {

  private final Date signingTime_;

  /**
   * Creates the strategy.
   * @param signingTime the signing time, may be null
   */
  public SigningTimeStrategy(Date signingTime) {
    // The Date is stored as given, so later changes to the caller's object show through getTime.
    signingTime_ = signingTime;
  }

  /**
   * Returns the signing time.
   * @return the signing time, or null
   */
  public Date getTime() {
    return signingTime_;
  }
}
