package iaik.ades.pades;

import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESTStamps;
import iaik.asn1.CodingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.signature.PdfSignatureException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class represents the time stamps in a PAdES signature.
 * 
 */
public class PAdESTStamps extends CAdESTStamps implements PAdESTimeStamps
{

  /** The document time stamps */
  private Set<TimeStamp> documentTimeStamps_;

  /**
   * Constructor that extract the time stamps from the signer info and stores the result into internal
   * data structures.
   * 
   * @param signedData
   *          The signed data object for which to get timestamps
   * @param signerInfo
   *          The signer info for which to get timestamps
   * @param documentTimeStamps
   *          A list of document time stamp objects
   * @param additionalCerts
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalCrls
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalOcsps
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @throws CodingException
   *           if parsing fails
   * @throws CmsCadesException
   *           if parsing fails
   * @throws PdfSignatureException
   *           if parsing fails
   */
  public PAdESTStamps(SignedDataStream signedData, SignerInfo signerInfo, List documentTimeStamps,
      X509Certificate[] additionalCerts, X509CRL[] additionalCrls, OCSPResponse[] additionalOcsps)
      throws CodingException, CmsCadesException, PdfSignatureException
  {

    // Signature and content stamps get the LTV data as fallback for validation; document stamps
    // are validated from their own tokens only.
    signatureTimeStamps_ = PAdESUtil.getSignatureTimeStamps(signerInfo, additionalCerts, additionalCrls,
        additionalOcsps);
    contentTimeStamps_ = PAdESUtil.getContentTimeStamps(signerInfo, additionalCerts, additionalCrls, additionalOcsps);
    // The raw list goes to a List<DocumentTimestamp> parameter unchecked; any other element type
    // fails with ClassCastException there.
    documentTimeStamps_ = PAdESUtil.getDocumentTimeStamp(documentTimeStamps);

  }

  /**
   * Gets the signature time stamps.
   * 
   * @return the signature time stamps
   */
  @Override
  public Set<TimeStamp> getSignatureTimeStamps()
  {
    // Returns the stored set itself, so changes by the caller affect this object.
    return signatureTimeStamps_;
  }

  /**
   * Gets the signature time-stamps check in document time-stamp.
   * 
   * @return the empty set
   */
  @Override
  public Set<TimeStamp> getSigAndRefsTimeStamps()
  {
    // These time stamp kinds are not read from a PAdES signature; a new empty set is returned on
    // each call, so changes to it are not kept.
    return new HashSet<TimeStamp>();
  }

  /**
   * Gets the time-stamp tokens check in document time-stamp.
   * 
   * @return the empty set
   */
  @Override
  public Set<TimeStamp> getRefsOnlyTimeStamps()
  {
    // Same as above: always a new empty set.
    return new HashSet<TimeStamp>();
  }

  /**
   * Gets the content time stamps.
   * 
   * @return the content time stamps
   */
  @Override
  public Set<TimeStamp> getContentTimeStamps()
  {
    return contentTimeStamps_;
  }

  /**
   * Gets the document time stamps.
   * 
   * @return the document timestamps
   */
  public Set<TimeStamp> getDocumentTimeStamps()
  {
    return documentTimeStamps_;
  }

  /**
   * Gets the archive time stamps.
   * 
   * @return the empty set
   */
  @Override
  public Set<TimeStamp> getArchiveTimeStamps()
  {
    // Archive time stamps are not read here; a new empty set is returned on each call.
    return new HashSet<TimeStamp>();
  }

}
