// Part of the stand-in for the outside package iaik.xml.crypto.xades: a XAdES time-stamp container;
// validate recomputes the message imprint over what its kind covers (XAdES 1.3.2 / 1.4.1).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.impl.dom.DomProperties;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A XAdES time stamp; RefsOnly time stamps are of this class.
 */
public class XAdESTimeStampImpl implements XAdESTimeStamp {

  private static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903#SignedProperties";
  private static final String XADES_141 = "http://uri.etsi.org/01903/v1.4.1#";

  private final Element el_;
  private final XAdESSignatureImpl sig_;
  private final TimeStampToken token_;

  /**
   * Reads a time-stamp container.
   * @param el the container element
   * @param sig the signature
   * @throws TimeStampTokenException if its token cannot be read
   */
  public XAdESTimeStampImpl(Element el, XAdESSignatureImpl sig) throws TimeStampTokenException {
    el_ = el;
    sig_ = sig;
    Element encapsulated = DomProperties.child(el, "EncapsulatedTimeStamp");
    if (encapsulated == null) {
      throw new TimeStampTokenException("No EncapsulatedTimeStamp");
    }
    List<X509Certificate> candidates = new ArrayList<X509Certificate>();
    NodeList certs = sig.getElement().getElementsByTagNameNS("*", "EncapsulatedX509Certificate");
    for (int i = 0; i < certs.getLength(); i++) {
      try {
        candidates.add(new X509Certificate(Base64.getMimeDecoder().decode(certs.item(i).getTextContent().trim())));
      } catch (GeneralSecurityException | IllegalArgumentException e) {
        // not a certificate the TSA can have signed with
      }
    }
    token_ = new TimeStampToken(Base64.getMimeDecoder().decode(encapsulated.getTextContent().trim()), candidates);
  }

  /**
   * Returns the container element.
   * @return the element
   */
  public Element getElement() {
    return el_;
  }

  @Override
  public TimeStampToken getTimeStampToken() {
    return token_;
  }

  @Override
  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    byte[] covered = covered(context);
    try {
      MessageDigest md = MessageDigest.getInstance(
          token_.toBouncyCastle().getTimeStampInfo().getMessageImprintAlgOID().getId());
      return Arrays.equals(md.digest(covered), token_.toBouncyCastle().getTimeStampInfo().getMessageImprintDigest());
    } catch (GeneralSecurityException e) {
      throw new XMLSignatureException(e);
    }
  }

  private byte[] covered(XMLValidateContext context) throws XMLSignatureException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Element sigEl = sig_.getElement();
    Element usp = (Element) el_.getParentNode();
    List<Reference> refs = references();
    switch (el_.getLocalName()) {
      case "SignatureTimeStamp":
        out.writeBytes(c14n(DomProperties.child(sigEl, "SignatureValue"), context));
        break;
      case "AllDataObjectsTimeStamp":
        for (Reference r : refs) {
          if (!isSignedPropertiesReference(r)) {
            out.writeBytes(sig_.referenceData(r, context));
          }
        }
        break;
      case "IndividualDataObjectsTimeStamp":
        for (Element include : DomProperties.children(el_, "Include")) {
          for (Reference r : refs) {
            if (include.getAttribute("URI").equals("#" + r.getId())) {
              out.writeBytes(sig_.referenceData(r, context));
            }
          }
        }
        break;
      case "SigAndRefsTimeStamp":
        out.writeBytes(c14n(DomProperties.child(sigEl, "SignatureValue"), context));
        for (Element e : DomProperties.children(usp, "SignatureTimeStamp")) {
          out.writeBytes(c14n(e, context));
        }
        // fall through: the references follow
      case "RefsOnlyTimeStamp":
        for (Element e : DomProperties.children(usp, "CompleteCertificateRefs", "CompleteRevocationRefs",
            "AttributeCertificateRefs", "AttributeRevocationRefs")) {
          out.writeBytes(c14n(e, context));
        }
        break;
      default:
        archiveInput(out, refs, sigEl, usp, context);
    }
    return out.toByteArray();
  }

  private void archiveInput(ByteArrayOutputStream out, List<Reference> refs, Element sigEl, Element usp,
      XMLValidateContext context) throws XMLSignatureException {
    for (Reference r : refs) {
      out.writeBytes(sig_.referenceData(r, context));
    }
    for (Element e : DomProperties.children(sigEl, "SignedInfo", "SignatureValue", "KeyInfo")) {
      out.writeBytes(c14n(e, context));
    }
    for (Element e : DomProperties.children(usp)) {
      if (e == el_) {
        break;
      }
      out.writeBytes(c14n(e, context));
    }
    boolean all = XADES_141.equals(el_.getNamespaceURI());
    for (Element object : DomProperties.children(sigEl, "Object")) {
      boolean referenced = false;
      for (Reference r : refs) {
        referenced |= ("#" + object.getAttribute("Id")).equals(r.getURI());
      }
      if (DomProperties.child(object, "QualifyingProperties") == null && (all || !referenced)) {
        out.writeBytes(c14n(object, context));
      }
    }
  }

  @SuppressWarnings("unchecked")
  private List<Reference> references() {
    return sig_.getSignedInfo().getReferences();
  }

  private boolean isSignedPropertiesReference(Reference r) {
    if (SIGNED_PROPERTIES_TYPE.equals(r.getType())) {
      return true;
    }
    NodeList sp = sig_.getElement().getElementsByTagNameNS("*", "SignedProperties");
    return sp.getLength() > 0 && ("#" + ((Element) sp.item(0)).getAttribute("Id")).equals(r.getURI());
  }

  private byte[] c14n(Element e, XMLValidateContext context) throws XMLSignatureException {
    Element cm = DomProperties.child(el_, "CanonicalizationMethod");
    return sig_.c14n(e, cm == null ? CanonicalizationMethod.INCLUSIVE : cm.getAttribute("Algorithm"), context);
  }
}
