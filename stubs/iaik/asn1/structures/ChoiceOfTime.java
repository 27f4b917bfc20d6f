// Stand-in for the outside class iaik.asn1.structures.ChoiceOfTime: a UTCTime or GeneralizedTime,
// read through Bouncy Castle's Time.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;

import java.util.Date;

import org.bouncycastle.asn1.cms.Time;

/**
 * A time given as UTCTime or GeneralizedTime.
 */
public class ChoiceOfTime {

  private final Date date_;

  /**
   * Reads the time from its ASN.1 form.
   * @param obj the ASN.1 form
   */
  public ChoiceOfTime(ASN1Object obj) {
    date_ = Time.getInstance(obj.toPrimitive()).getDate();
  }

  /**
   * Returns the time.
   * @return the time
   */
  public Date getDate() {
    return date_;
  }
}
