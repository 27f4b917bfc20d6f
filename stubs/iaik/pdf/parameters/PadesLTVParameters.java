// Stand-in for the outside class iaik.pdf.parameters.PadesLTVParameters: the LTV data of a PDF's DSS
// dictionary, read with PDFBox.
package iaik.pdf.parameters;

import java.util.Map;

/**
 * The long-term validation data of a PDF document.
 */
public class PadesLTVParameters {

  private final CertificateValidationData global_;
  private final Map<String, CertificateValidationData> vri_;

  /**
   * Creates the LTV data.
   * @param global the DSS's own Certs, CRLs and OCSPs
   * @param vri the validation data of each VRI entry, by key
   */
  public PadesLTVParameters(CertificateValidationData global, Map<String, CertificateValidationData> vri) {
    global_ = global;
    vri_ = vri;
  }

  /**
   * Returns the DSS's own validation data.
   * @return the data
   */
  public CertificateValidationData getGlobalValidationData() {
    return global_;
  }

  /**
   * Returns the validation data of each VRI entry.
   * @return the data by VRI key, never null
   */
  public Map<String, CertificateValidationData> getValidationData() {
    return vri_;
  }
}
