package iaik.ades.pades;

import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESUtil;
import iaik.asn1.CodingException;
import iaik.cms.CertificateNotFoundException;
import iaik.cms.SignerInfo;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class to provide utility functions for use inside the package.
 * 
 */
public final class PAdESUtil
{

  /**
   * No public constructor.
   */
  private PAdESUtil()
  {
    // nothing to do
  }

  /**
   * Gets the signature timestamps as stored in a PAdES signature.
   * 
   * @param signerInfo
   *          the signer info of the signature to parse the timestamps from
   * @param additionalCerts
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalCrls
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalOcsps
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @return the parsed signature timestamps
   * @throws CmsCadesException
   *           if parsing fails
   * @throws CodingException
   *           if parsing fails
   */
  public static Set<TimeStamp> getSignatureTimeStamps(SignerInfo signerInfo, X509Certificate[] additionalCerts,
      X509CRL[] additionalCrls, OCSPResponse[] additionalOcsps) throws CmsCadesException, CodingException
  {
    return CAdESUtil.getSignatureTimeStamps(signerInfo, additionalCerts, additionalCrls, additionalOcsps);
  }

  /**
   * Gets the content timestamps as stored in a PAdES signature.
   * 
   * @param signerInfo
   *          the signer info of the signature to parse the timestamps from
   * @param additionalCerts
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalCrls
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalOcsps
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @return the parsed content timestamps
   * @throws CodingException
   *           if parsing fails
   * @throws CmsCadesException
   *           if parsing fails
   */
  public static Set<TimeStamp> getContentTimeStamps(SignerInfo signerInfo, X509Certificate[] additionalCerts,
      X509CRL[] additionalCrls, OCSPResponse[] additionalOcsps) throws CmsCadesException, CodingException
  {
    return CAdESUtil.getContentTimeStamps(signerInfo, additionalCerts, additionalCrls, additionalOcsps);
  }

  /**
   * Parses Document timestamps from a list of document timestamp contents.
   * 
   * @param docTimeStamps
   *          a list of document timestamp contents
   * @return the parsed document timestamps
   * @throws PdfSignatureException
   *           if parsing fails
   */
  public static Set<TimeStamp> getDocumentTimeStamp(List<DocumentTimestamp> docTimeStamps) throws PdfSignatureException
  {
    Set<TimeStamp> retVal = new HashSet<TimeStamp>();
    // A document time stamp whose token cannot be obtained aborts the whole call instead of being
    // marked invalid.
    for (DocumentTimestamp currentDocTimeStamp : docTimeStamps) {
      TimeStampToken currentTs;
      boolean valid = true;
      try {
        currentTs = currentDocTimeStamp.getDocumentTimeStamp();
      } catch (PdfSignatureException e) {
        // Passed on unwrapped; only other IOExceptions are wrapped below.
        throw e;
      } catch (IOException e) {
        throw new PdfSignatureException(e);
      }

      try {
        // A failed verification or a missing certificate marks the stamp invalid, but it is still
        // added.
        currentTs.verifyTimeStampToken();
      } catch (TspVerificationException | CertificateNotFoundException e) {
        valid = false;
      }
      X509Certificate signingCert = currentTs.getSigningCertificate();
      try {
        // The certificate is also checked against the token itself; a mismatch or a certificate
        // error marks the stamp invalid as well.
        if (!currentTs.isSigningCertificate(signingCert)) {
          valid = false;
        }
      } catch (CertificateException e) {
        valid = false;
      }
      String algoName = currentTs.getHashAlgorithm().getName();

      Date genTime = currentTs.getTSTInfo().getGenTime();
      // The DocumentTimestamp, not the token, is kept as original, and validation data comes from
      // the token alone.
      retVal.add(new PAdESTStamp(signingCert, new PAdESCertificateValidationData(currentTs.getSignedData()), genTime,
          valid, algoName, currentDocTimeStamp));
    }

    return retVal;

  }

}
