package iaik.ades.pades;

import iaik.ades.cades.CAdESSignatureWrapper;
import iaik.asn1.CodingException;
import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.CertificateValidationData;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a signature in PAdES profile.
 * 
 */

public class PAdESSignatureWrapper extends CAdESSignatureWrapper
{

  /**
   * Concatenates two arrays. Returns first itself, not a copy, when second is empty, otherwise a new
   * array of first's component type. A null array throws.
   */
  private static <T> T[] concatAll(T[] first, T[] second)
  {
    if (second.length == 0) {
      return first;
    } else {
      int totalLength = first.length + second.length;
      T[] result = Arrays.copyOf(first, totalLength);
      int offset = first.length;
      System.arraycopy(second, 0, result, offset, second.length);
      return result;
    }
  }

  /**
   * Remvoes duplicate OCSP responses from an array of OCSP responses.
   * 
   * @param ocsps
   *          the array
   * @return the OCSP responses without duplicates
   * @throws NoSuchAlgorithmException
   *           if the hash algorithm to fingerprint the responses is not supported
   */
  private OCSPResponse[] removeDuplicateOCSP(OCSPResponse[] ocsps) throws NoSuchAlgorithmException
  {
    // Zero or one response cannot contain duplicates and is returned as is.
    if (ocsps.length <= 1) {
      return ocsps;
    }
    // ByteBuffer keys compare by content; byte[] keys would compare by identity and never match.
    Map<ByteBuffer, OCSPResponse> fingerprints = new HashMap<ByteBuffer, OCSPResponse>();

    for (OCSPResponse currentOcsps : ocsps) {
      ByteBuffer fingerprint = ByteBuffer.wrap(currentOcsps.getFingerprint("SHA256"));
      if (!fingerprints.containsKey(fingerprint)) {
        fingerprints.put(fingerprint, currentOcsps);
      }
    }

    // The first response per SHA-256 fingerprint is kept; the order of the result follows the
    // HashMap, not the input.
    return fingerprints.values().toArray(new OCSPResponse[fingerprints.size()]);
  }

  /**
   * Constructor for a signature created with the PAdES signature fields present.
   * 
   * @param appSig
   *          the approval signature that is wrapped
   * @param signedData
   *          the wrapped signed data object
   * @param signerInfo
   *          the signer info object
   * @param signerCert
   *          the certificate of the signer
   * @param signingTime
   *          the signing time according to the signers info
   * @param crls
   *          the CRLs contained in the signature
   * @param ocsps
   *          the OCSP responses contained in the signature
   * @param documentTimeStamps
   *          a list of document timestamps to get additional certificates from
   * @throws CMSException
   *           if parsing signed data or signer info fails
   * @throws CmsCadesException
   *           if parsing fails
   * @throws PdfSignatureException
   *           if parsing signature fails
   */
  public PAdESSignatureWrapper(ApprovalSignature appSig, SignedDataStream signedData, SignerInfo signerInfo,
      X509Certificate signerCert, Date signingTime, X509CRL[] crls, OCSPResponse[] ocsps, List documentTimeStamps)
      throws CMSException, CmsCadesException, PdfSignatureException
  {
    super(signedData, signerInfo, signerCert);
    signingTime_ = signingTime;
    // Start from empty arrays so concatAll always has a non-null first argument.
    X509Certificate[] additonalCertificates = new X509Certificate[0];
    X509CRL[] additonalCrls = new X509CRL[0];
    OCSPResponse[] additonalOcsps = new OCSPResponse[0];
    // Collects the global and per-entry LTV data of every document time stamp; elements of the raw
    // list must be DocumentTimestamp.
    for (int i = 0; i < documentTimeStamps.size(); i++) {
      DocumentTimestamp dts = (DocumentTimestamp) documentTimeStamps.get(i);
      try {
        PadesLTVParameters ltvParams = dts.getLTVParams();
        CertificateValidationData globalValidationData = ltvParams.getGlobalValidationData();
        additonalCertificates = concatAll(additonalCertificates, globalValidationData.getCertificates());
        additonalCrls = concatAll(additonalCrls, globalValidationData.getCrls());
        additonalOcsps = concatAll(additonalOcsps, globalValidationData.getOcspResponses());
        Collection<CertificateValidationData> lvd = ltvParams.getValidationData().values();
        for (CertificateValidationData currentVD : lvd) {
          additonalCertificates = concatAll(additonalCertificates, currentVD.getCertificates());
          additonalCrls = concatAll(additonalCrls, currentVD.getCrls());
          additonalOcsps = concatAll(additonalOcsps, currentVD.getOcspResponses());

        }

      } catch (IOException e) {
        throw new CMSException("Error while wrapping the signature");
      }
    }

    try {
      // The signature's own CRLs and OCSP responses come first; only OCSP responses are
      // deduplicated, CRLs and certificates may repeat.
      validationData_ = new PAdESCertificateValidationData(signedData, additonalCertificates,
          concatAll(crls, additonalCrls), removeDuplicateOCSP(concatAll(ocsps, additonalOcsps)));
    } catch (NoSuchAlgorithmException e) {
      throw new CMSException("Error while wrapping the signature");
    }
    try {
      // The time stamps receive only the data gathered from document time stamps, not the
      // signature's own CRLs and OCSP responses.
      signatureTimeStamps_ = new PAdESTStamps(signedData, signerInfo, documentTimeStamps, additonalCertificates,
          additonalCrls, additonalOcsps);
    } catch (CodingException | CmsCadesException e) {
      throw new CMSException("Error while wrapping the signature");
    }
  }

}
