package iaik.ades.xades;

import iaik.xml.crypto.xades.form.FormResult;

/**
 * Wraps the result of a XAdES form check for a report.
 */
public class XAdESFormResultWrapper {

  private final FormResult result_;

  /**
   * Wraps a form result.
   * @param result the result
   */
  public XAdESFormResultWrapper(FormResult result) {
    result_ = result;
  }

  @Override
  public String toString() {
    // String.valueOf gives the text "null" instead of throwing when no result is wrapped.
    return String.valueOf(result_);
  }
}
