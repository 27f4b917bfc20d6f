// Part of the stand-in for the outside package iaik.xml.crypto.xades: the AllDataObjectsTimeStamp container.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import org.w3c.dom.Element;

/**
 * A XAdES all-data-objects time stamp.
 */
public class AllDataObjectsTimeStampImpl extends XAdESTimeStampImpl implements AllDataObjectsTimeStamp {

  /**
   * Reads the container.
   * @param el the container element
   * @param sig the signature
   * @throws TimeStampTokenException if its token cannot be read
   */
  public AllDataObjectsTimeStampImpl(Element el, XAdESSignatureImpl sig) throws TimeStampTokenException {
    super(el, sig);
  }
}
