package iaik.ades.xades;

import iaik.xml.crypto.xades.XAdESSignature;

import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;

/**
 * 
 * context-class for signature-verification
 * 
 */
public class XMLSignatureContext {

	// is set in the constructor and contains the whole signature
	private XAdESSignature xmlSignature;
	// is set in the constructor and contains the context for signature validation
	private DOMValidateContext valContext;
	// is set in the constructor and contains the document of the signature
	private Document doc;
	
	/**
	 * Constructor
	 */
	public XMLSignatureContext(Document doc, XAdESSignature xmlSignature, DOMValidateContext valContext) {
		// No argument is checked for null, so each getter may return null.
		this.xmlSignature = xmlSignature;
		this.valContext = valContext;
		this.doc = doc;
	}

	/**
	 * extracts the whole signature
	 */
	public XAdESSignature getXAdESSignature() {
		return xmlSignature;
	}
	
	/**
	 * extracts the context for signature validation
	 */
	public DOMValidateContext getValContext() {
		return valContext;
	}

	/**
	 * stores the whole signature to this context
	 */
	public void setXAdESSignature(XAdESSignature xmlSignature) {
		// The document is not updated here, so signature and document can come from different
		// sources.
		this.xmlSignature = xmlSignature;
	}

	/**
	 * stores the context for signature validation in this context
	 */
	public void setValContext(DOMValidateContext valContext) {
		// Replacing the context does not change the stored signature or document.
		this.valContext = valContext;
	}

	/**
	 * returns the stored document
	 */
	public Document getDoc() {
		return doc;
	}

	/**
	 * stores the document in this context
	 */
	public void setDoc(Document doc) {
		this.doc = doc;
	}
}
