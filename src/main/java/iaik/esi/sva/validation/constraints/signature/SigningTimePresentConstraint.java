package iaik.esi.sva.validation.constraints.signature;

import iaik.ades.AdESSignature;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.constraints.Constraint;

/**
 * The signature must have a signing time, and it must not be later than the validation time.
 */
public class SigningTimePresentConstraint implements Constraint {

  /**
   * The validation time is read at every check, so a time strategy set on the validation later
   * still applies.
   */
  private final ValidationObject validation_;

  /**
   * Creates the constraint.
   * @param validation the validation whose time the signing time is compared with
   */
  public SigningTimePresentConstraint(ValidationObject validation) {
    validation_ = validation;
  }

  @Override
  public String getName() {
    return "Signing time present";
  }

  @Override
  public boolean isSatisfied(AdESSignature signature) {
    // A signing time equal to the validation time passes. Signing at 10:00 with validation at
    // 10:00 meets it; signing at 10:01 does not.
    return signature.getSigningTime() != null && !signature.getSigningTime().after(validation_.getValidationTime());
  }
}
