// Stand-in for the outside provider iaik.xml.crypto.XSecProvider: serves an XMLSignatureFactory "DOM"
// that hands the work to the JDK's own ("XMLDSig") and returns XAdES signatures read from the DOM.
package iaik.xml.crypto;

import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XSec XML security provider.
 */
public class XSecProvider extends Provider {

  private static final long serialVersionUID = 1L;

  /** Creates the provider. */
  public XSecProvider() {
    super("XSec", "1.0", "Stand-in XAdES provider on the JDK's XML signature code");
    put("XMLSignatureFactory.DOM", Factory.class.getName());
    putService(new Service(this, "KeyInfoFactory", "DOM", KeyInfoFactory.class.getName(), null, null) {
      @Override
      public Object newInstance(Object param) throws NoSuchAlgorithmException {
        try {
          // This stub ignores the parameter and hands back the JDK's own DOM KeyInfoFactory from
          // the "XMLDSig" provider rather than an XSec implementation. If that provider is
          // missing, the NoSuchProviderException is rethrown as a NoSuchAlgorithmException.
          return KeyInfoFactory.getInstance("DOM", "XMLDSig");
        } catch (NoSuchProviderException e) {
          throw new NoSuchAlgorithmException(e);
        }
      }
    });
  }

  /** The XML signature factory: the JDK's, returning XAdES signatures. */
  public static final class Factory extends XMLSignatureFactory {

    private final XMLSignatureFactory fac_;

    /**
     * Creates the factory.
     * @throws NoSuchProviderException if the JDK's XMLDSig provider is not installed
     */
    public Factory() throws NoSuchProviderException {
      fac_ = XMLSignatureFactory.getInstance("DOM", "XMLDSig");
    }

    @Override
    public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
      // secure validation would refuse SHA-1 and more than the policy allows; references are cached
      // so time stamps can read what they cover
      context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
      context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
      // The context must be a DOMValidateContext, and later a DOMCryptoContext; any other
      // XMLValidateContext fails with a ClassCastException.
      Node node = ((DOMValidateContext) context).getNode();
      // Every element in the whole owner document that has an unqualified Id attribute is
      // registered as an ID, not only the elements inside the signature. This lets same-document
      // references and time stamps resolve "#id" targets.
      NodeList all = node.getOwnerDocument().getElementsByTagName("*");
      for (int i = 0; i < all.getLength(); i++) {
        Element e = (Element) all.item(i);
        if (e.hasAttributeNS(null, "Id")) {
          ((DOMCryptoContext) context).setIdAttributeNS(e, null, "Id");
        }
      }
      return new XAdESSignatureImpl(fac_.unmarshalXMLSignature(context), (Element) node, fac_);
    }

    @Override
    public XMLSignature unmarshalXMLSignature(XMLStructure structure) throws MarshalException {
      XMLSignature sig = fac_.unmarshalXMLSignature(structure);
      return new XAdESSignatureImpl(sig, (Element) ((javax.xml.crypto.dom.DOMStructure) structure).getNode(), fac_);
    }

    @Override
    public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki) {
      // Signatures built through this factory are the JDK's own objects. Only signatures
      // unmarshalled above are wrapped as XAdESSignatureImpl.
      return fac_.newXMLSignature(si, ki);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki, List objects, String id, String signatureValueId) {
      return fac_.newXMLSignature(si, ki, objects, id, signatureValueId);
    }

    @Override
    public Reference newReference(String uri, DigestMethod dm) {
      return fac_.newReference(uri, dm);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id) {
      return fac_.newReference(uri, dm, transforms, type, id);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id,
        byte[] digestValue) {
      return fac_.newReference(uri, dm, transforms, type, id, digestValue);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Reference newReference(String uri, DigestMethod dm, List appliedTransforms, Data result,
        List transforms, String type, String id) {
      return fac_.newReference(uri, dm, appliedTransforms, result, transforms, type, id);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references) {
      return fac_.newSignedInfo(cm, sm, references);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references, String id) {
      return fac_.newSignedInfo(cm, sm, references, id);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public XMLObject newXMLObject(List content, String id, String mimeType, String encoding) {
      return fac_.newXMLObject(content, id, mimeType, encoding);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Manifest newManifest(List references) {
      return fac_.newManifest(references);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Manifest newManifest(List references, String id) {
      return fac_.newManifest(references, id);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public SignatureProperty newSignatureProperty(List content, String target, String id) {
      return fac_.newSignatureProperty(content, target, id);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public SignatureProperties newSignatureProperties(List properties, String id) {
      return fac_.newSignatureProperties(properties, id);
    }

    @Override
    public DigestMethod newDigestMethod(String algorithm, DigestMethodParameterSpec params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return fac_.newDigestMethod(algorithm, params);
    }

    @Override
    public SignatureMethod newSignatureMethod(String algorithm, SignatureMethodParameterSpec params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return fac_.newSignatureMethod(algorithm, params);
    }

    @Override
    public Transform newTransform(String algorithm, TransformParameterSpec params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return fac_.newTransform(algorithm, params);
    }

    @Override
    public Transform newTransform(String algorithm, XMLStructure params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return fac_.newTransform(algorithm, params);
    }

    @Override
    public CanonicalizationMethod newCanonicalizationMethod(String algorithm, C14NMethodParameterSpec params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return fac_.newCanonicalizationMethod(algorithm, params);
    }

    @Override
    public CanonicalizationMethod newCanonicalizationMethod(String algorithm, XMLStructure params)
        throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
      return fac_.newCanonicalizationMethod(algorithm, params);
    }

    @Override
    public boolean isFeatureSupported(String feature) {
      return fac_.isFeatureSupported(feature);
    }

    @Override
    public URIDereferencer getURIDereferencer() {
      return fac_.getURIDereferencer();
    }
  }
}
