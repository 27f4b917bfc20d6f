// Part of the stand-in for the outside package iaik.xml.crypto.xades: the IndividualDataObjectsTimeStamp container.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import org.w3c.dom.Element;

/**
 * A XAdES individual-data-objects time stamp.
 */
public class IndividualDataObjectsTimeStampImpl extends XAdESTimeStampImpl implements IndividualDataObjectsTimeStamp {

  /**
   * Reads the container.
   * @param el the container element
   * @param sig the signature
   * @throws TimeStampTokenException if its token cannot be read
   */
  public IndividualDataObjectsTimeStampImpl(Element el, XAdESSignatureImpl sig) throws TimeStampTokenException {
    super(el, sig);
  }
}
