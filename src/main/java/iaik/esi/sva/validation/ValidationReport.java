package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The result of a validation or of one of its steps, with the results of its steps beneath.
 */
public class ValidationReport {

  private final String name_;
  /**
   * Null until setResult. toString then prints null, and the XML status attribute reads "null".
   */
  private Status status_;
  private SubStatus subStatus_;
  private String message_;
  /**
   * Kept in the order the steps were added, which is the order they ran.
   */
  private final List<ValidationReport> subReports_ = new ArrayList<ValidationReport>();

  /**
   * Creates an empty report.
   * @param name the name of the validation or step
   */
  public ValidationReport(String name) {
    name_ = name;
  }

  /**
   * Sets the result.
   * @param status the status
   * @param subStatus the sub-status, null for SUCCESS
   * @param message what was found
   */
  public void setResult(Status status, SubStatus subStatus, String message) {
    status_ = status;
    subStatus_ = subStatus;
    message_ = message;
  }

  /**
   * Adds the report of a step.
   * @param report the report
   */
  public void addSubValidationReport(ValidationReport report) {
    subReports_.add(report);
  }

  /**
   * Returns the name.
   * @return the name
   */
  public String getName() {
    return name_;
  }

  /**
   * Returns the status.
   * @return the status, null before a result is set
   */
  public Status getStatus() {
    return status_;
  }

  /**
   * Returns the sub-status.
   * @return the sub-status, null for SUCCESS
   */
  public SubStatus getSubStatus() {
    return subStatus_;
  }

  /**
   * Returns the message.
   * @return the message
   */
  public String getMessage() {
    return message_;
  }

  /**
   * Returns the reports of the steps.
   * @return the reports, in the order the steps ran
   */
  public List<ValidationReport> getSubValidationReports() {
    return subReports_;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    append(sb, "");
    return sb.toString();
  }

  private void append(StringBuilder sb, String indent) {
    // Each level of sub-reports is indented two more spaces. Sub-status and message are left out
    // when null.
    sb.append(indent).append(name_).append(": ").append(status_);
    if (subStatus_ != null) {
      sb.append(' ').append(subStatus_);
    }
    if (message_ != null) {
      sb.append(' ').append(message_);
    }
    sb.append(System.lineSeparator());
    for (ValidationReport r : subReports_) {
      r.append(sb, indent + "  ");
    }
  }

  /**
   * Writes the report as XML; missing parent folders are created.
   * @param file the file
   * @throws ParserConfigurationException if no XML document can be built
   * @throws TransformerException if the file cannot be written
   */
  public void toXMLFile(File file) throws ParserConfigurationException, TransformerException {
    // The whole tree is built in memory before the file is touched.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    doc.appendChild(toElement(doc));
    // getAbsoluteFile gives a bare file name a parent folder, so that folder is created as well.
    if (file.getAbsoluteFile().getParentFile() != null) {
      file.getAbsoluteFile().getParentFile().mkdirs();
    }
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(file));
  }

  /**
   * Returns the report as an element.
   * @param doc the document to create it in
   * @return the element
   */
  protected Element toElement(Document doc) {
    // Recurses into the sub-reports, so the XML nesting matches the step tree.
    Element e = doc.createElement("ValidationReport");
    e.setAttribute("name", name_);
    e.setAttribute("status", String.valueOf(status_));
    if (subStatus_ != null) {
      e.setAttribute("subStatus", subStatus_.toString());
    }
    Element message = doc.createElement("Message");
    // The Message element is always written; it is empty when the message is null.
    message.setTextContent(message_);
    e.appendChild(message);
    for (ValidationReport r : subReports_) {
      e.appendChild(r.toElement(doc));
    }
    return e;
  }
}
