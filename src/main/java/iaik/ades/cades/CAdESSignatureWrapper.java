/*
 * Adapts one CMS signer, meaning the signed-data stream, its SignerInfo and the signer
 * certificate, to the AdESSignature interface used by validation. The public constructor builds
 * certificate validation data from the stream and parses archive, signature and content time
 * stamps. The check methods cover signing-certificate consistency, cryptographic verification of
 * the stream, time-stamp token signatures, stored time-stamp validity and time coherence against a
 * configured tolerance. Form and baseline profile are reported as null.
 */
package iaik.ades.cades;

import iaik.ades.AdESForm;
import iaik.ades.AdESSignature;
import iaik.ades.AdESSignatureType;
import iaik.ades.BaseLineProfile;
import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSException;
import iaik.cms.CMSSignatureException;
import iaik.cms.InvalidContentHashException;
import iaik.cms.InvalidSignatureValueException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.pdf.asn1objects.ArchiveTimeStamp;
import iaik.pdf.asn1objects.ContentTimeStamp;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.smime.ess.ESSCertID;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CAdESSignatureWrapper implements AdESSignature {

	private SignedDataStream signedDataStream_;
	private SignerInfo signerInfo_;
	private X509Certificate signerCertificate_;
	protected CAdESCertificateValidationData validationData_;
	private String signatureAlgorithm_;
	protected Date signingTime_;
	protected CAdESTStamps signatureTimeStamps_;
	
	/**
	 * Leaves signing time, validation data and time stamps null; a subclass using it must set the
	 * protected fields before methods that read them are called.
	 */
	protected CAdESSignatureWrapper(SignedDataStream signedData, SignerInfo signerInfo, X509Certificate signerCert){
		this.signedDataStream_=signedData;
		this.signerInfo_=signerInfo;
		this.signerCertificate_=signerCert;
		// The algorithm name is read once here and cached.
		this.signatureAlgorithm_=signerInfo.getSignatureAlgorithm().getName();
	}
	
	public CAdESSignatureWrapper(SignedDataStream signedData, SignerInfo signerInfo, X509Certificate signerCert, Date signingTime) throws CMSException{
		this(signedData, signerInfo, signerCert);
		this.signingTime_=signingTime;
		
		this.validationData_ = new CAdESCertificateValidationData(signedData);
		
		try{
			this.signatureTimeStamps_ = new CAdESTStamps(signedData, signerInfo);
		} catch (CodingException cde){
			throw new CMSException("Error while wrapping the signature");
		} catch (CmsCadesException ccex){
			throw new CMSException("Error while wrapping the signature");
		}
	}
	
	/* (non-Javadoc)
	 * @see iaik.ades.AdESSignature#getSignerCertificate()
	 */
	public X509Certificate getSignerCertificate() {
		return this.signerCertificate_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.AdESSignature#getCertificateValidationData()
	 */
	public CertificateValidationData getCertificateValidationData() {
		return this.validationData_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.AdESSignature#getSigningTime()
	 */
	public Date getSigningTime() {
		return this.signingTime_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.AdESSignature#getSignatureAlgorithm()
	 */
	public String getSignatureAlgorithm() {
		return this.signatureAlgorithm_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.AdESSignature#getType()
	 */
	public AdESSignatureType getType() {
		return AdESSignatureType.CAdES;
	}

	
	/**
	 * Callers must accept null here; no form is derived.
	 */
	public AdESForm getForm() {
	  //TODO: find out info about form
		return null;
	}

	
	public BaseLineProfile getBaseLineProfile() {
	  //TODO: find out info about baseline profile
		return null;
	}

	public TimeStamps getTimeStamps() {
		
		return signatureTimeStamps_;
	}
	
	
	/**
	 * Returns the SignerInfo, typed as Object.
	 */
	public Object getSignature(){
		return this.signerInfo_;
	}

	/**
	 * Only content time stamps are considered; returns null when there are none. Given 10:00 and
	 * 09:30 the result is 09:30; with equal times the first one seen is kept.
	 */
	public Date getOldestSignedTimeStamp() {
		Date retVal=null;
		Set<TimeStamp> cadesTs = this.signatureTimeStamps_.getContentTimeStamps();
		for (TimeStamp current : cadesTs) {
			Date currentTime = current.getSigningTime();
			if (retVal == null || currentTime.before(retVal))
				retVal = currentTime;
		}
		return retVal;
	}

	/**
	 * Returns true when there is no digest algorithm or its lower-cased implementation name does
	 * not contain key, and false when it does or the algorithm cannot be resolved. Only the name
	 * is lower-cased, so key must be lower case: with key "sha" a name "SHA-256" becomes "sha-256"
	 * and yields false, while key "SHA" never matches.
	 */
	public boolean doHashingAlgorithmConstraintCheck(String key){
		try {
			AlgorithmID digestAlgo = signerInfo_.getDigestAlgorithm();
			if(digestAlgo==null){
				return true;
			}
			if (!digestAlgo.getImplementationName().toLowerCase().contains(key)) {
				return true;
			}
			return false;
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}
	
	
	public void doSignatureConsistencyValidation()
			throws NoSignerCertFoundException, NoCertDigestIncludedException,
			DigestVerificationFailedException,
			IssuerSerialNotMatchingException, NoIssuerSerialFoundException {
	  // The certificate digest is matched first; the issuer and serial check then uses the
	  // matching cert ID. If identifiesCert throws NoSuchAlgorithmException the method returns
	  // normally.
	  ESSCertID certIDMatch = checkCertificateDigest();
	  try {
      if (!certIDMatch.identifiesCert(signerCertificate_)) {
        throw new IssuerSerialNotMatchingException(
            "IssuerSerial field does not match with signer Issuer and serial number of the certificate.");
      }
    } catch (NoSuchAlgorithmException e) {
    }
	}

	public void doCryptographicVerification() throws NoSignedObjectFoundException,ObjectIntegrityCheckFailedException, SignatureNotVerifiedException{
	  
	  // In explicit (detached) mode the signed content must come from the stream's input stream,
	  // so its absence is reported before verify is attempted.
	  if(this.signedDataStream_.getMode()==SignedDataStream.EXPLICIT && this.signedDataStream_.getInputStream()==null){
	    throw new NoSignedObjectFoundException("CAdES mode set to explicit but no signed data provided.");
	  }
	  try{
	    // A content hash mismatch maps to an integrity failure; a bad signature value or any other
	    // CMS signature error maps to SignatureNotVerifiedException. The specific exceptions are
	    // caught before the general one.
	    this.signedDataStream_.verify(this.signerCertificate_);
	  } catch(InvalidContentHashException idch){
	    throw new ObjectIntegrityCheckFailedException("Integrity check of signed data objects failed.");
	  } catch (InvalidSignatureValueException isv){
	    throw new SignatureNotVerifiedException("Signature does not verify");
	  } catch (CMSSignatureException pe){
	    // Any other verification error means the signature could not be verified
	    throw new SignatureNotVerifiedException("Signature does not verify");
	  }
  }

	public boolean doTimeStampSignatureValidation(TimeStamp ts) {
		Object underTimeStamp = ts.getTimeStamp();
		TimeStampToken tst = null;
		
		try {
			
			// The token is taken by the runtime type of the wrapped object; any other type leaves
			// tst null.
			if (underTimeStamp instanceof ContentTimeStamp) {
				tst = (((ContentTimeStamp)underTimeStamp).getTimeStampToken());
			} else if (underTimeStamp instanceof SignatureTimeStamp) {
				tst = (((SignatureTimeStamp)underTimeStamp).getTimeStampToken());
			} else if (underTimeStamp instanceof ArchiveTimeStamp) {
				tst = (((ArchiveTimeStamp)underTimeStamp).getTimeStampToken());
			} else if (underTimeStamp instanceof DocumentTimestamp) {
				tst = (((DocumentTimestamp)underTimeStamp)
						.getDocumentTimeStamp());
			}

		} catch (CmsCadesException e) {
			return false;
		} catch (PdfSignatureException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		// An unknown type, or a failed extraction, yields false before any verification.
		if (tst == null) {
			return false;
		}
		try {
			// The token is verified against the certificate stored in the TimeStamp, not the
			// signer certificate.
			tst.verifyTimeStampToken(ts.getSignatureCertificate());
		} catch (TspVerificationException tve) {
			return false;
		}
		return true;
	}

	public boolean doTimeStampHashValidation(TimeStamp ts) {
		// Returns the validity flag stored when the time stamp was created; nothing is recomputed.
		return ts.isTimeStampValid();
	}

	/**
	 * Checks that neither the signing time nor the generation time of any content time stamp
	 * lies more than the configured tolerance (in seconds) after the time of the given time stamp.
	 */
	public boolean doTimeStampCoherenceValidation(TimeStamp ts) {
		// The configured seconds become milliseconds: 5 becomes 5000. The product must fit in an
		// int, so the setting is limited to about 2147483 seconds.
		int tolerance = ConfigurationAdapter.instance()
				.getInt(PolicyConfiguration.TST_COHERENCE_TOLERANCE)*1000;
		try {
			// Only lateness is checked. Signing time 12:00:08 against a time stamp at 12:00:00
			// gives 8000 > 5000, so the result is false; earlier signing times always pass. A null
			// time on either side skips this check.
			if ((this.signingTime_.getTime() - ts.getSigningTime().getTime()) > tolerance)
				return false;
		} catch (NullPointerException ne) {
		}

		try {
			// Elements are expected to wrap ContentTimeStamp objects. Tokens that cannot be
			// extracted are skipped, and a NullPointerException anywhere in the loop ends it with
			// true, leaving later content time stamps unchecked.
			Set<TimeStamp> cTs = this.signatureTimeStamps_.getContentTimeStamps();
			for (TimeStamp currentContentTimeStamp : cTs) {
				TimeStampToken currentTST;
				try {
					currentTST = ((ContentTimeStamp) currentContentTimeStamp.getTimeStamp())
							.getTimeStampToken();
				} catch (CmsCadesException e) {
					continue;
				}
				Date contentTimeStampGenTime = currentTST.getTSTInfo()
						.getGenTime();
				if ((contentTimeStampGenTime.getTime() - ts.getSigningTime()
						.getTime()) > tolerance)
					return false;
			}
		} catch (NullPointerException ne) {
			return true;
		}
		return true;
	}
	
	/**
	 * Requires a signer certificate. It collects cert IDs from both signing-certificate
	 * attributes, tolerating either one being absent, and returns one whose hash equals the signer
	 * certificate's fingerprint under that ID's hash algorithm. With no matching ID, including
	 * when neither attribute is present, it throws DigestVerificationFailedException.
	 */
	private ESSCertID checkCertificateDigest()throws DigestVerificationFailedException, NoCertDigestIncludedException, NoSignerCertFoundException{
		if(signerCertificate_==null){
			throw new NoSignerCertFoundException("No signer certificate found");
		}
		Set<ESSCertID> certIDs = new HashSet<ESSCertID>();
		try{
			certIDs.addAll(Arrays.asList(signerInfo_.getSigningCertificateAttribute().getESSCertIDs()));	
		} catch(NullPointerException nPE){
			// No attribute found
		} catch(CMSException ex){
			// No attribute found
		}
		try{
			certIDs.addAll(Arrays.asList(signerInfo_.getSigningCertificateV2Attribute().getESSCertIDs()));
		} catch(NullPointerException nPE){
			// No attribute found
		} catch(CMSException ex){
			// No attribute found
		}						
		boolean found=false;
		ESSCertID retVal=null;
		// HashSet iteration order is unspecified, so if several IDs match, any one of them may be
		// returned.
		for(ESSCertID currentCertID : certIDs){
			try{
				byte[] fingerprint=signerCertificate_.getFingerprint(currentCertID.getHashAlgorithm().getImplementationName());
				if(Arrays.equals(fingerprint, currentCertID.getCertHash())){
					found=true;
					retVal=currentCertID;
					break;
				}
			} catch (NoSuchAlgorithmException nsae){
				// Unsupported hash algorithm, try the next cert ID
			}
		}
		
		if(!found){
			throw new DigestVerificationFailedException("Certificate digest could not be verified.");
		}
		return retVal;
	}
}
