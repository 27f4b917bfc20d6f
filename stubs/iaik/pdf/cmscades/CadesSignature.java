// Stand-in for the outside class iaik.pdf.cmscades.CadesSignature: a CAdES signature (CMS SignedData)
// parsed with Bouncy Castle through the iaik.cms stand-in, attached or with detached content.
package iaik.pdf.cmscades;

import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A CAdES signature.
 */
public class CadesSignature {

  private final SignedDataStream signedData_;

  /**
   * Parses a signature that carries its content, or whose content is not known.
   * @param cms the encoded ContentInfo
   * @throws CmsCadesException if it cannot be parsed
   */
  public CadesSignature(byte[] cms) throws CmsCadesException {
    this(cms, null);
  }

  /**
   * Parses a signature with detached content.
   * @param cms the encoded ContentInfo
   * @param detachedContent the signed content, may be null
   * @throws CmsCadesException if it cannot be parsed
   */
  public CadesSignature(byte[] cms, InputStream detachedContent) throws CmsCadesException {
    try {
      signedData_ = new SignedDataStream(new ByteArrayInputStream(cms));
      if (detachedContent != null) {
        signedData_.setInputStream(detachedContent);
      }
    } catch (CMSParsingException | IOException e) {
      throw new CmsCadesException("Cannot parse CAdES signature", e);
    }
  }

  /**
   * Returns the signer infos.
   * @return the signer infos
   */
  public SignerInfo[] getSignerInfos() {
    return signedData_.getSignerInfos();
  }

  /**
   * Returns the SignedData.
   * @return the SignedData
   */
  public SignedDataStream getSignedDataObject() {
    return signedData_;
  }
}
