// Stand-in for the outside class iaik.xml.crypto.xades.form.EPES: the XAdES-BES checks plus a
// signature policy identifier; the policy document itself is not fetched.
package iaik.xml.crypto.xades.form;

import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;

import java.util.List;

import javax.xml.crypto.URIDereferencer;

/**
 * The XAdES-EPES form.
 */
public class EPES extends BES {

  /**
   * Creates the form check.
   * @param policyDereferencer fetches the policy document; null: the policy is not fetched
   */
  public EPES(URIDereferencer policyDereferencer) {
  }

  @Override
  protected void addFailedChecks(XAdESSignatureImpl sig, List<String> failed) {
    if (sig.getElement().getElementsByTagNameNS("*", "SignaturePolicyIdentifier").getLength() == 0) {
      failed.add("SignaturePolicyIdentifier");
    }
  }

  @Override
  protected String name() {
    return "EPES";
  }
}
