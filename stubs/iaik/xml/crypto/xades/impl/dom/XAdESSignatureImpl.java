// Part of the stand-in for the outside package iaik.xml.crypto.xades: a XAdES signature that hands
// the XMLSignature work to the JDK's and reads the qualifying properties from the DOM.
package iaik.xml.crypto.xades.impl.dom;

import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A XAdES signature over the JDK's XMLSignature.
 */
public class XAdESSignatureImpl implements XAdESSignature {

  private final XMLSignature sig_;
  private final Element element_;
  private final XMLSignatureFactory fac_;

  /**
   * Wraps an unmarshalled signature.
   * @param sig the JDK signature
   * @param element the ds:Signature element
   * @param fac the JDK factory
   */
  public XAdESSignatureImpl(XMLSignature sig, Element element, XMLSignatureFactory fac) {
    sig_ = sig;
    element_ = element;
    fac_ = fac;
  }

  /**
   * Returns the ds:Signature element.
   * @return the element
   */
  public Element getElement() {
    return element_;
  }

  @Override
  public QualifyingProperties getQualifyingProperties() {
    for (Element object : DomProperties.children(element_, "Object")) {
      Element qp = DomProperties.child(object, "QualifyingProperties");
      if (qp != null) {
        return new DomProperties(qp, this);
      }
    }
    return null;
  }

  /**
   * Canonicalizes an element with the given algorithm.
   * @param e the element
   * @param algorithm the canonicalization algorithm
   * @param context the context
   * @return the canonical form
   * @throws XMLSignatureException if it fails
   */
  public byte[] c14n(Element e, String algorithm, XMLCryptoContext context) throws XMLSignatureException {
    List<Node> nodes = new ArrayList<Node>();
    collect(e, nodes);
    NodeSetData<Node> data = () -> nodes.iterator();
    try {
      Data out = fac_.newCanonicalizationMethod(algorithm, (C14NMethodParameterSpec) null).transform(data, context);
      return ((OctetStreamData) out).getOctetStream().readAllBytes();
    } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | TransformException | IOException ex) {
      throw new XMLSignatureException(ex);
    }
  }

  private static void collect(Node n, List<Node> nodes) {
    nodes.add(n);
    NamedNodeMap attributes = n.getAttributes();
    if (attributes != null) {
      for (int i = 0; i < attributes.getLength(); i++) {
        nodes.add(attributes.item(i));
      }
    }
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
      collect(c, nodes);
    }
  }

  /**
   * Returns the octets a reference covers, as its digest was computed over them.
   * @param ref the reference
   * @param context the context
   * @return the octets
   * @throws XMLSignatureException if they cannot be read
   */
  public byte[] referenceData(Reference ref, XMLValidateContext context) throws XMLSignatureException {
    ref.validate(context);
    try (InputStream in = ref.getDigestInputStream()) {
      if (in == null) {
        throw new XMLSignatureException("The data of reference " + ref.getURI() + " is not cached");
      }
      in.reset(); // the JDK hands back the same stream on every call
      return in.readAllBytes();
    } catch (IOException e) {
      throw new XMLSignatureException(e);
    }
  }

  @Override
  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    return sig_.validate(context);
  }

  @Override
  public KeyInfo getKeyInfo() {
    return sig_.getKeyInfo();
  }

  @Override
  public SignedInfo getSignedInfo() {
    return sig_.getSignedInfo();
  }

  @Override
  @SuppressWarnings("rawtypes")
  public List getObjects() {
    return sig_.getObjects();
  }

  @Override
  public String getId() {
    return sig_.getId();
  }

  @Override
  public SignatureValue getSignatureValue() {
    return sig_.getSignatureValue();
  }

  @Override
  public void sign(XMLSignContext context) throws MarshalException, XMLSignatureException {
    sig_.sign(context);
  }

  @Override
  public KeySelectorResult getKeySelectorResult() {
    return sig_.getKeySelectorResult();
  }

  @Override
  public boolean isFeatureSupported(String feature) {
    return sig_.isFeatureSupported(feature);
  }
}
