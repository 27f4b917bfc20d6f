package iaik.esi.sva.validation.constraints;

import iaik.ades.AdESSignature;

/**
 * A constraint of a policy that a signature must meet.
 */
public interface Constraint {

  /**
   * Returns the name of the constraint.
   * @return the name
   */
  String getName();

  /**
   * Checks the signature.
   * @param signature the signature
   * @return true if it meets the constraint
   */
  boolean isSatisfied(AdESSignature signature);
}
