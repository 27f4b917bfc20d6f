// Part of the stand-in for the outside package iaik.xml.crypto.xades.form: the result of a XAdES form
// check.
package iaik.xml.crypto.xades.form;

import java.util.List;

/**
 * The result of checking a signature against a XAdES form.
 */
public final class FormResult {

  /** Whether the form holds. */
  public enum Status {
    /** Every check of the form passed. */
    VALID,
    /** A check of the form failed. */
    INVALID,
    /** The form could not be checked. */
    INDETERMINATE
  }

  private final String form_;
  private final Status status_;
  private final List<String> failedChecks_;

  FormResult(String form, Status status, List<String> failedChecks) {
    form_ = form;
    status_ = status;
    failedChecks_ = List.copyOf(failedChecks);
  }

  @Override
  public String toString() {
    return form_ + ": " + status_ + (failedChecks_.isEmpty() ? "" : " " + failedChecks_);
  }
}
