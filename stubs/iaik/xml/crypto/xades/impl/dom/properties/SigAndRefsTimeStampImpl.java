// Part of the stand-in for the outside package iaik.xml.crypto.xades: the SigAndRefsTimeStamp container.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SigAndRefsTimeStamp;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import org.w3c.dom.Element;

/**
 * A XAdES SigAndRefs time stamp.
 */
public class SigAndRefsTimeStampImpl extends XAdESTimeStampImpl implements SigAndRefsTimeStamp {

  /**
   * Reads the container.
   * @param el the container element
   * @param sig the signature
   * @throws TimeStampTokenException if its token cannot be read
   */
  public SigAndRefsTimeStampImpl(Element el, XAdESSignatureImpl sig) throws TimeStampTokenException {
    super(el, sig);
  }
}
