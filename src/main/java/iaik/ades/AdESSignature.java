package iaik.ades;

import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * An advanced electronic signature (XAdES, CAdES or PAdES) as the validation engine sees it.
 */
public interface AdESSignature {

  /**
   * Returns the signer certificate.
   * @return the certificate, or null
   */
  X509Certificate getSignerCertificate();

  /**
   * Returns the certificates and revocation data the signature carries.
   * @return the validation data
   */
  CertificateValidationData getCertificateValidationData();

  /**
   * Returns the claimed signing time.
   * @return the signing time, or null
   */
  Date getSigningTime();

  /**
   * Returns the name of the signature algorithm.
   * @return the name
   */
  String getSignatureAlgorithm();

  /**
   * Returns the type of the signature.
   * @return the type
   */
  AdESSignatureType getType();

  /**
   * Returns the form of the signature.
   * @return the form, or null where it is not determined
   */
  AdESForm getForm();

  /**
   * Returns the baseline profile of the signature.
   * @return the profile, or null where it is not determined
   */
  BaseLineProfile getBaseLineProfile();

  /**
   * Returns the time stamps of the signature.
   * @return the time stamps
   */
  TimeStamps getTimeStamps();

  /**
   * Returns the underlying signature object.
   * @return the signature object
   */
  Object getSignature();

  /**
   * Returns the time of the oldest time stamp over the signed data.
   * @return the time, or null if there is none
   */
  Date getOldestSignedTimeStamp();

  /**
   * Checks the digest algorithms against a refused one.
   * @param key a lowercase fragment of the refused algorithm's name
   * @return false if a digest algorithm contains the key
   */
  boolean doHashingAlgorithmConstraintCheck(String key);

  /**
   * Checks that the signature identifies its signer certificate.
   * @throws NoSignerCertFoundException if there is no signer certificate
   * @throws NoCertDigestIncludedException if the signature holds no certificate digest
   * @throws DigestVerificationFailedException if no digest matches the certificate
   * @throws IssuerSerialNotMatchingException if issuer and serial do not match the certificate
   * @throws NoIssuerSerialFoundException if the signature holds no issuer and serial
   */
  void doSignatureConsistencyValidation() throws NoSignerCertFoundException, NoCertDigestIncludedException,
      DigestVerificationFailedException, IssuerSerialNotMatchingException, NoIssuerSerialFoundException;

  /**
   * Verifies the signed data and the signature value.
   * @throws NoSignedObjectFoundException if signed data cannot be found
   * @throws ObjectIntegrityCheckFailedException if signed data was changed
   * @throws SignatureNotVerifiedException if the signature value does not verify
   */
  void doCryptographicVerification() throws NoSignedObjectFoundException, ObjectIntegrityCheckFailedException,
      SignatureNotVerifiedException;

  /**
   * Verifies the signature of a time stamp.
   * @param ts the time stamp
   * @return true if it verifies
   */
  boolean doTimeStampSignatureValidation(TimeStamp ts);

  /**
   * Checks that a time stamp's imprint covers what it must.
   * @param ts the time stamp
   * @return true if it does
   */
  boolean doTimeStampHashValidation(TimeStamp ts);

  /**
   * Checks that the signing time and data object time stamps are not later than a time stamp.
   * @param ts the time stamp
   * @return true if they are coherent
   */
  boolean doTimeStampCoherenceValidation(TimeStamp ts);
}
