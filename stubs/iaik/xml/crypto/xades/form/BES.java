// Stand-in for the outside class iaik.xml.crypto.xades.form.BES: checks the properties the XAdES-BES
// form requires, with the JDK's XML signature code.
package iaik.xml.crypto.xades.form;

import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The XAdES-BES form.
 */
public class BES {

  private FormResult result_ = new FormResult(name(), FormResult.Status.INDETERMINATE, new ArrayList<String>());

  /** Creates the form check. */
  public BES() {
  }

  /**
   * Checks the signature against the form.
   * @param sig the signature
   * @param context the validation context
   * @throws URIReferenceException if a reference cannot be resolved
   * @throws XMLSignatureException if the signature cannot be checked
   */
  public void validate(XAdESSignature sig, XMLValidateContext context)
      throws URIReferenceException, XMLSignatureException {
    result_ = new FormResult(name(), FormResult.Status.INDETERMINATE, new ArrayList<String>());
    List<String> failed = new ArrayList<String>();
    try {
      QualifyingProperties qp = sig.getQualifyingProperties();
      SignedProperties sp = qp == null ? null : qp.getSignedProperties();
      if (qp == null) {
        failed.add("QualifyingProperties");
      }
      NodeList spElements = ((XAdESSignatureImpl) sig).getElement().getElementsByTagNameNS("*", "SignedProperties");
      boolean spSigned = false;
      if (spElements.getLength() == 1) {
        String id = ((Element) spElements.item(0)).getAttribute("Id");
        for (Object r : sig.getSignedInfo().getReferences()) {
          spSigned |= !id.isEmpty() && ("#" + id).equals(((Reference) r).getURI())
              && ((Reference) r).validate(context);
        }
      }
      if (sp == null || !spSigned) {
        failed.add("SignedProperties");
      }
      SignedSignatureProperties ssp = sp == null ? null : sp.getSignedSignatureProperties();
      SigningCertificate sc = ssp == null ? null : ssp.getSigningCertificate();
      if (sc == null || !identifiesSigner(sc, signerCertificate(sig))) {
        failed.add("SigningCertificate");
      }
      if (!sig.validate(context)) {
        failed.add("CoreValidation");
      }
      addFailedChecks((XAdESSignatureImpl) sig, failed);
    } catch (XMLSignatureException e) {
      if (e.getCause() instanceof URIReferenceException) {
        throw (URIReferenceException) e.getCause();
      }
      throw e;
    }
    result_ = new FormResult(name(), failed.isEmpty() ? FormResult.Status.VALID : FormResult.Status.INVALID, failed);
  }

  /**
   * Adds the names of the checks a subform adds and that fail.
   * @param sig the signature
   * @param failed the names of the failed checks
   */
  protected void addFailedChecks(XAdESSignatureImpl sig, List<String> failed) {
  }

  /**
   * Returns the name of the form.
   * @return the name
   */
  protected String name() {
    return "BES";
  }

  /**
   * Returns the result of the last check.
   * @return the result, INDETERMINATE before a check or after a failed one
   */
  public FormResult getResult() {
    return result_;
  }

  private static X509Certificate signerCertificate(XAdESSignature sig) {
    if (sig.getKeyInfo() != null) {
      for (Object o : sig.getKeyInfo().getContent()) {
        if (o instanceof X509Data) {
          for (Object c : ((X509Data) o).getContent()) {
            if (c instanceof X509Certificate) {
              return (X509Certificate) c;
            }
          }
        }
      }
    }
    return null;
  }

  private static boolean identifiesSigner(SigningCertificate sc, X509Certificate cert) {
    if (cert == null) {
      return false;
    }
    for (CertID id : sc.getCertIDs()) {
      String uri = id.getCertDigest().getDigestMethod().getAlgorithm();
      String alg = uri.substring(uri.indexOf('#') + 1).toUpperCase().replace("SHA", "SHA-");
      try {
        if (Arrays.equals(MessageDigest.getInstance(alg).digest(cert.getEncoded()),
            id.getCertDigest().getDigestValue())) {
          return true;
        }
      } catch (GeneralSecurityException e) {
        // an unknown digest algorithm identifies nothing
      }
    }
    return false;
  }
}
