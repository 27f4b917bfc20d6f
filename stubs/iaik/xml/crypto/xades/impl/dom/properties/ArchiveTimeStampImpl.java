// Part of the stand-in for the outside package iaik.xml.crypto.xades: the ArchiveTimeStamp container.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import org.w3c.dom.Element;

/**
 * A XAdES archive time stamp (1.3.2 or 1.4.1).
 */
public class ArchiveTimeStampImpl extends XAdESTimeStampImpl implements ArchiveTimeStamp {

  /**
   * Reads the container.
   * @param el the container element
   * @param sig the signature
   * @throws TimeStampTokenException if its token cannot be read
   */
  public ArchiveTimeStampImpl(Element el, XAdESSignatureImpl sig) throws TimeStampTokenException {
    super(el, sig);
  }
}
