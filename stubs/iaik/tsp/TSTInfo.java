// Stand-in for the outside class iaik.tsp.TSTInfo: wraps Bouncy Castle's TimeStampTokenInfo.
package iaik.tsp;

import java.util.Date;

import org.bouncycastle.tsp.TimeStampTokenInfo;

/**
 * The content of a time-stamp token.
 */
public class TSTInfo {

  private final TimeStampTokenInfo info_;

  /**
   * Wraps a Bouncy Castle token info.
   * @param info the token info
   */
  public TSTInfo(TimeStampTokenInfo info) {
    info_ = info;
  }

  /**
   * Returns the time of the time stamp.
   * @return the time
   */
  public Date getGenTime() {
    return info_.getGenTime();
  }

  /**
   * Returns the message imprint.
   * @return the imprint
   */
  public MessageImprint getMessageImprint() {
    return new MessageImprint(info_.toASN1Structure().getMessageImprint());
  }
}
