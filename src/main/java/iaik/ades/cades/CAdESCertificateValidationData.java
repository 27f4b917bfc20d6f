/*
 * Gathers, for one CMS signed-data stream, the certificates it carries and a set of CRLs and OCSP
 * responses, and exposes both through CertificateValidationData. One constructor reads revocation
 * data out of the stream itself; the other two ignore the stream's revocation info and use
 * caller-supplied arrays, and one of them also merges in extra certificates. The getters return
 * the internal set and revocation object.
 */
package iaik.ades.cades;

import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CAdESCertificateValidationData implements CertificateValidationData {

	/**
	 * A set, so a certificate present both in the stream and in the extra array is kept once.
	 */
	private Set<X509Certificate> certificates_;
	private CAdESRevocationData revocationData_;
	
	/**
	 * Creates a new Cades Certificatevalidationdata object from a signeddatastream. This object
	 * will hold all certificates and all stored revocation data
	 * @param signedData
	 */
	public CAdESCertificateValidationData (SignedDataStream signedData){
		this.certificates_ = new HashSet<X509Certificate>(Arrays.asList(signedData.getX509Certificates()));
		try {
			this.revocationData_ = new CAdESRevocationData(signedData.getRevocationInfoChoices());
		} catch (CMSParsingException e) {
			this.revocationData_ = new CAdESRevocationData();
		}
	}
	
	/**
	 * Revocation info inside the stream is not read here; null arrays become empty through
	 * CAdESRevocationData.
	 */
	public CAdESCertificateValidationData(SignedDataStream signedData, X509CRL[] crls, OCSPResponse[] ocsps){
		this.certificates_ = new HashSet<X509Certificate>(Arrays.asList(signedData.getX509Certificates()));
		this.revocationData_ = buildRevocationData(crls, ocsps);
	}
	
	public CAdESCertificateValidationData(SignedDataStream signedData, X509Certificate[] additonalCertificates, X509CRL[] crls, OCSPResponse[] ocsps){
		this.certificates_ = new HashSet<X509Certificate>(Arrays.asList(signedData.getX509Certificates()));
		// additonalCertificates must not be null, since Arrays.asList on a null array throws
		// NullPointerException.
		this.certificates_.addAll(Arrays.asList(additonalCertificates));
		this.revocationData_ = buildRevocationData(crls, ocsps);
		
	}
	 
	/**
	 * Both array-based constructors build their revocation data through this method, so a subclass
	 * can override it.
	 */
	protected CAdESRevocationData buildRevocationData(X509CRL[] crls, OCSPResponse[] ocsps){
		return new CAdESRevocationData(crls,ocsps);
	}
	
	/* (non-Javadoc)
	 * @see iaik.ades.CertificateValidationData#getCertificateData()
	 */
	public Set<X509Certificate> getCertificateData() {
		// The live set is returned, so changes by a caller alter this object.
		return this.certificates_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.CertificateValidationData#getRevocationData()
	 */
	public RevocationData getRevocationData() {
		return this.revocationData_;
	}

}
