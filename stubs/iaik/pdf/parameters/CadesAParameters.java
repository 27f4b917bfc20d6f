// Stand-in for the outside class iaik.pdf.parameters.CadesAParameters: computes the
// archive-time-stamp-v3 imprint (EN 319 122-1, 5.5.3) over the SignedData read with Bouncy Castle.
package iaik.pdf.parameters;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.cmscades.CmsCadesException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Parameters of CAdES-A signatures.
 */
public final class CadesAParameters {

  private CadesAParameters() {
  }

  /**
   * Computes the imprint an archive-time-stamp-v3 must carry: the hash of the eContentType, the hash
   * of the content, the SignerInfo fields without the unsigned attributes, and the ATSHashIndex.
   * @param signedData the SignedData
   * @param signerInfo the signer the archive time stamp belongs to
   * @param hashAlg the hash algorithm of the archive time stamp
   * @param atsHashIndexEncoding the DER encoding of the ATSHashIndex
   * @return the imprint
   * @throws NoSuchAlgorithmException if the hash algorithm is unknown
   * @throws CMSParsingException if the content is not known
   * @throws CmsCadesException if a field cannot be encoded
   */
  public static byte[] calculateArchiveTimestampImprint(SignedDataStream signedData, SignerInfo signerInfo,
      AlgorithmID hashAlg, byte[] atsHashIndexEncoding)
      throws NoSuchAlgorithmException, CMSParsingException, CmsCadesException {
    String alg = hashAlg.toAlgorithmIdentifier().getAlgorithm().getId();
    MessageDigest md = MessageDigest.getInstance(alg);
    InputStream content = signedData.getInputStream();
    if (content == null) {
      throw new CMSParsingException("The signed content is not known");
    }
    org.bouncycastle.asn1.cms.SignerInfo si = signerInfo.getSignerInformation().toASN1Structure();
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(der(new ASN1ObjectIdentifier(signedData.getCMSSignedData().getSignedContentTypeOID())));
      out.write(MessageDigest.getInstance(alg).digest(content.readAllBytes()));
      out.write(der(si.getVersion()));
      out.write(der(si.getSID()));
      out.write(der(si.getDigestAlgorithm()));
      if (si.getAuthenticatedAttributes() != null) {
        out.write(der(new DERTaggedObject(false, 0, si.getAuthenticatedAttributes())));
      }
      out.write(der(si.getDigestEncryptionAlgorithm()));
      out.write(der(si.getEncryptedDigest()));
      out.write(atsHashIndexEncoding);
      return md.digest(out.toByteArray());
    } catch (IOException e) {
      throw new CmsCadesException("Cannot encode the signer info", e);
    }
  }

  private static byte[] der(ASN1Encodable value) throws IOException {
    return value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
  }
}
