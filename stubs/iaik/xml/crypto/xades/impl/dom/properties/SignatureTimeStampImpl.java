// Part of the stand-in for the outside package iaik.xml.crypto.xades: the SignatureTimeStamp container.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import org.w3c.dom.Element;

/**
 * A XAdES signature time stamp.
 */
public class SignatureTimeStampImpl extends XAdESTimeStampImpl implements SignatureTimeStamp {

  /**
   * Reads the container.
   * @param el the container element
   * @param sig the signature
   * @throws TimeStampTokenException if its token cannot be read
   */
  public SignatureTimeStampImpl(Element el, XAdESSignatureImpl sig) throws TimeStampTokenException {
    super(el, sig);
  }
}
