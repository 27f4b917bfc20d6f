package iaik.ades.cades;

import iaik.ades.TimeStamp;
import iaik.asn1.CodingException;
import iaik.asn1.DerInputStream;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;
import iaik.cms.CMSAttribute;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.asn1objects.ArchiveTimeStamp;
import iaik.pdf.asn1objects.AtsHashIndex;
import iaik.pdf.asn1objects.ContentTimeStamp;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.CadesAParameters;
import iaik.smime.attributes.SignatureTimeStampToken;
import iaik.tsp.MessageImprint;
import iaik.tsp.TSTInfo;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A utility class for providing common functionality in CAdES and PAdES signatures.
 * 
 */
public final class CAdESUtil
{

  /** The ats-hash-index-v3 attribute type of EN 319 122-1, used beside the older {@link AtsHashIndex#oid}. */
  private static final ObjectID ATS_HASH_INDEX_V3 = new ObjectID("0.4.0.19122.1.5");

  /**
   * Parses an archive time stamp and extracts the AtsHashIndex attribute which is signed in the
   * timestamp.
   * 
   * @param encodedArchiveTimestampAttribute
   *          an InputStream enconding the whole time stamp CMS attribute
   * @return the encoding of the AtsHashIndex signed in the timestamp
   * @throws CmsCadesException
   *           if a parsing error occurs
   */
  private static byte[] extractATSHashIndexEncoding(InputStream encodedArchiveTimestampAttribute)
      throws CmsCadesException
  {
    // derIs is reassigned below to the AtsHashIndex encoding, so the finally block closes
    // whichever stream it refers to at that point.
    DerInputStream derIs = new DerInputStream(encodedArchiveTimestampAttribute);
    try {
      SignedDataStream signedData;
      try {
        // A CMS attribute is a SEQUENCE of type OID and a SET of values; the OID is skipped and
        // the SET content is parsed as the time stamp's SignedData.
        DerInputStream seqIs = derIs.readSequence();
        // attribute type oid
        seqIs.readObjectID();
        // content
        DerInputStream setIs = seqIs.readSet();
        signedData = new SignedDataStream(setIs);
        // The encapsulated TSTInfo is read to its end because the signer infos follow the content
        // in the encoding and can only be reached after it.
        DerInputStream tstInfoIs = new DerInputStream(signedData.getInputStream());
        Util.readStream(tstInfoIs);
      } catch (IOException e) {
        throw new CmsCadesException("Archive timestamp could not be parsed.", e);
      }
      try {
        // Only the first signer info of the time stamp is examined.
        SignerInfo signerInfo = signedData.getSignerInfos()[0];
        // The AtsHashIndex is an unsigned attribute of the time stamp's own signer; without it no
        // imprint can be computed, so this is an error rather than a skip.
        CMSAttribute atsHashIndexAttr = (CMSAttribute) signerInfo.getUnsignedAttribute(AtsHashIndex.oid);
        if (atsHashIndexAttr == null) {
          atsHashIndexAttr = (CMSAttribute) signerInfo.getUnsignedAttribute(ATS_HASH_INDEX_V3);
        }
        if (atsHashIndexAttr == null) {
          throw new CmsCadesException("Required ATSHashIndex not found in archive timestamp!");
        }

        byte[] encodedAtsHashIndexAttr = atsHashIndexAttr.getEncoded();
        derIs = new DerInputStream(new ByteArrayInputStream(encodedAtsHashIndexAttr));
        // sequence
        DerInputStream seqIs = derIs.readSequence();
        // attribute type oid
        seqIs.readObjectID();
        // content
        DerInputStream setIs = seqIs.readSet();
        // Returns the SET content only, without the SET header, which is the value encoding the
        // imprint calculation takes.
        return Util.readStream(setIs);
      } catch (IOException e) {
        throw new CmsCadesException("AtsHashIndex attribute could not be parsed.", e);
      }
    } catch (CMSParsingException e) {
      throw new CmsCadesException("Archive timestamp could not be parsed.", e);
    } finally {
      try {
        derIs.close();
      } catch (IOException e) {
      }
    }

  }

  /**
   * Gets the archive timestamps contained in the signature.
   * 
   * @param signedData
   *          the signature
   * @param signerInfo
   *          the signer's info
   * @return a set of archive timestamps
   * @throws CodingException
   *           if encoding an attribute fails
   * @throws CmsCadesException
   *           if parsing fails
   */
  public static Set<TimeStamp> getArchiveTimeStamps(SignedDataStream signedData, SignerInfo signerInfo)
      throws CodingException, CmsCadesException
  {
    Set<TimeStamp> retVal = new HashSet<TimeStamp>();
    // Tokens that fail to parse or use an unsupported hash algorithm are dropped silently; a
    // missing AtsHashIndex or a coding error aborts the whole call.
    Attribute[] attributes = signerInfo.getUnsignedAttributes(ArchiveTimeStamp.oid);
    List<ArchiveTimeStamp> ats = new ArrayList<ArchiveTimeStamp>();

    for (int i = 0; i < attributes.length; i++) {
      CMSAttribute archiveCMSAttribute = (CMSAttribute) attributes[i];
      // The full attribute encoding is needed because the AtsHashIndex sits inside the time stamp
      // carried by this attribute.
      byte[] attributeEncoding = archiveCMSAttribute.getEncoded();
      ArchiveTimeStamp archiveTimeStampToken = (ArchiveTimeStamp) archiveCMSAttribute.getAttributeValue();
      try {
        TimeStampToken token = new TimeStampToken(archiveTimeStampToken.toASN1Object());
        TSTInfo tstInfo = token.getTSTInfo();
        MessageImprint imprint = tstInfo.getMessageImprint();
        AlgorithmID hashAlg = imprint.getHashAlgorithm();

        // calculate the expected archive timestamp imprint
        byte[] atsHashIndexEncoding = extractATSHashIndexEncoding(new ByteArrayInputStream(attributeEncoding));

        // The expected imprint is recomputed with the time stamp's own hash algorithm so it can be
        // compared with the imprint the token signed.
        byte[] imprintAct = CadesAParameters.calculateArchiveTimestampImprint(signedData, signerInfo, hashAlg,
            atsHashIndexEncoding);
        // The expected imprint is stored with the token so the later verification checks the token
        // against it.
        ats.add(new ArchiveTimeStamp(archiveTimeStampToken.toASN1Object(), imprintAct));
      } catch (CMSParsingException | NoSuchAlgorithmException e) {
        continue;
      }
    }

    // A failed verification marks the stamp invalid but keeps it in the result; other exceptions
    // propagate.
    for (ArchiveTimeStamp currentTs : ats) {
      boolean valid = true;
      try {
        currentTs.verifyTimeStampToken(null);
      } catch (TspVerificationException | CmsCadesException e) {
        valid = false;
      }
      TimeStampToken tst = currentTs.getTimeStampToken();
      X509Certificate signingCert = tst.getSigningCertificate();
      String algoName = tst.getHashAlgorithm().getName();
      Date genTime = tst.getTSTInfo().getGenTime();
      // Archive stamps get validation data from the token alone, without the additional LTV data
      // the other kinds receive.
      retVal.add(new CAdESTStamp(signingCert, new CAdESCertificateValidationData(tst.getSignedData()), genTime, valid,
          algoName, currentTs));
    }

    return retVal;
  }

  /**
   * Gets the signature time stamps contained in the signature.
   * 
   * @param signerInfo
   *          the signer's info
   * @param additionalCerts
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalCrls
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalOcsps
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @return a set of signature time stamps
   * @throws CmsCadesException
   *           if parsing fails
   * @throws CodingException
   *           if decoding fails
   */
  public static Set<TimeStamp> getSignatureTimeStamps(SignerInfo signerInfo, X509Certificate[] additionalCerts,
      X509CRL[] additionalCrls, OCSPResponse[] additionalOcsps) throws CmsCadesException, CodingException
  {
    Set<TimeStamp> retVal = new HashSet<TimeStamp>();
    Attribute[] attributes = signerInfo.getUnsignedAttributes(SignatureTimeStamp.oid);
    List<SignatureTimeStamp> sts = new ArrayList<SignatureTimeStamp>();

    for (int i = 0; i < attributes.length; i++) {
      // Every value of every attribute becomes one stamp, bound to the signer's signature value,
      // which a signature time stamp covers.
      List<AttributeValue> values = Arrays.asList(attributes[i].getAttributeValues());
      for (AttributeValue value : values) {
        sts.add(new SignatureTimeStamp((SignatureTimeStampToken) value, signerInfo.getSignatureValue()));
      }
    }

    for (SignatureTimeStamp currentTs : sts) {
      boolean valid = true;
      try {
        currentTs.verifyTimeStampToken(null);
      } catch (TspVerificationException | CmsCadesException e) {
        valid = false;
      }
      TimeStampToken tst = currentTs.getTimeStampToken();
      X509Certificate signingCert = tst.getSigningCertificate();
      String algoName = tst.getHashAlgorithm().getName();
      Date genTime = tst.getTSTInfo().getGenTime();
      // The additional certificates, CRLs and OCSP responses serve as fallback when the token's
      // own data is not enough.
      retVal.add(new CAdESTStamp(signingCert, new CAdESCertificateValidationData(tst.getSignedData(),
          additionalCerts, additionalCrls, additionalOcsps), genTime, valid, algoName, currentTs));
    }

    return retVal;
  }

  /**
   * Gets the content time stamps contained in the signature.
   * 
   * @param signerInfo
   *          the signer's info
   * @param additionalCerts
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalCrls
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @param additionalOcsps
   *          as fallback for validation (e.g. in case of PAdES-LTV)
   * @return a set of content time stamps
   * @throws CmsCadesException
   *           if parsing fails
   * @throws CodingException
   *           if decoding fails
   */
  public static Set<TimeStamp> getContentTimeStamps(SignerInfo signerInfo, X509Certificate[] additionalCerts,
      X509CRL[] additionalCrls, OCSPResponse[] additionalOcsps) throws CmsCadesException, CodingException
  {
    Set<TimeStamp> retVal = new HashSet<TimeStamp>();
    Attribute[] attributes = signerInfo.getSignedAttributes(ContentTimeStamp.oid);
    List<ContentTimeStamp> cts = new ArrayList<ContentTimeStamp>();

    for (int i = 0; i < attributes.length; i++) {
      List<AttributeValue> values = Arrays.asList(attributes[i].getAttributeValues());
      for (AttributeValue value : values) {
        try {
          // Content stamps are checked against the signer's digest and digest algorithm; a
          // CMSException aborts the whole call instead of marking one stamp invalid.
          cts.add(new ContentTimeStamp(value.toASN1Object(), signerInfo.getDigest(), signerInfo.getDigestAlgorithm()));
        } catch (CMSException e) {
          throw new CmsCadesException(e);
        }
      }
    }

    for (ContentTimeStamp currentTs : cts) {
      boolean valid = true;
      try {
        currentTs.verifyTimeStampToken(null);
      } catch (TspVerificationException | CmsCadesException e) {
        valid = false;
      }
      TimeStampToken tst = currentTs.getTimeStampToken();

      X509Certificate signingCert = tst.getSigningCertificate();
      String algoName = tst.getHashAlgorithm().getName();
      Date genTime = tst.getTSTInfo().getGenTime();
      retVal.add(new CAdESTStamp(signingCert, new CAdESCertificateValidationData(tst.getSignedData(),
          additionalCerts, additionalCrls, additionalOcsps), genTime, valid, algoName, currentTs));
    }

    return retVal;
  }
}
