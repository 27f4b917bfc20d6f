package iaik.ades;

import java.util.Set;

/**
 * The time stamps of a signature.
 */
public interface TimeStamps {

  /**
   * Returns the archive time stamps.
   * @return the time stamps
   */
  Set<TimeStamp> getArchiveTimeStamps();

  /**
   * Returns the signature time stamps.
   * @return the time stamps
   */
  Set<TimeStamp> getSignatureTimeStamps();

  /**
   * Returns the time stamps over the signature and its references.
   * @return the time stamps
   */
  Set<TimeStamp> getSigAndRefsTimeStamps();

  /**
   * Returns the time stamps over the references.
   * @return the time stamps
   */
  Set<TimeStamp> getRefsOnlyTimeStamps();
}
