package iaik.ades;

import iaik.ades.xades.XAdESFormResultWrapper;
import iaik.esi.sva.validation.ValidationReport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A validation report that also carries the result of the XAdES form check.
 */
public class AdESReport extends ValidationReport {

  private final XAdESFormResultWrapper formResult_;

  /**
   * Creates an empty report.
   * @param name the name of the validation
   * @param formResult the result of the form check
   */
  public AdESReport(String name, XAdESFormResultWrapper formResult) {
    super(name);
    formResult_ = formResult;
  }

  @Override
  public String toString() {
    // The base report's text comes first, and the line separator lets anything appended later
    // start on a new line.
    return super.toString() + "XAdES form: " + formResult_ + System.lineSeparator();
  }

  @Override
  protected Element toElement(Document doc) {
    Element e = super.toElement(doc);
    Element form = doc.createElement("XAdESForm");
    // When the wrapper holds no form result, the element carries the text "null", because the
    // wrapper prints it that way.
    form.setTextContent(formResult_.toString());
    e.appendChild(form);
    return e;
  }
}
