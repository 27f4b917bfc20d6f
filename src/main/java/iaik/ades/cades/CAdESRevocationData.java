/*
 * Holds the CRLs and OCSP responses used to check certificate status, in two sets filled either
 * from CMS revocation info choices or from plain arrays. Both sets are created empty by their
 * initializers, so the protected no-argument constructor yields empty revocation data.
 */
package iaik.ades.cades;

import iaik.ades.RevocationData;
import iaik.asn1.CodingException;
import iaik.cms.CMSParsingException;
import iaik.cms.OCSPRevocationInfo;
import iaik.cms.RevocationInfoChoices;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CAdESRevocationData implements RevocationData{

	private Set<X509CRL> crlData_ = new HashSet<X509CRL>();
	private Set<OCSPResponse> ocspData_ = new HashSet<OCSPResponse>();
	
	/**
	 * Used as the empty fallback when stream revocation info cannot be parsed.
	 */
	protected CAdESRevocationData(){
		
	}
	
	public CAdESRevocationData(RevocationInfoChoices revocationInfoChoices) throws CMSParsingException{
		this();
		// OCSP
		
		for(OCSPRevocationInfo currentOCSP : revocationInfoChoices.getOCSPRevocationInfos()){
			try {
				// Each OCSP entry's basic response is wrapped in a full OCSPResponse; a coding
				// error ends construction with a CMSParsingException that drops the original
				// cause.
				this.ocspData_.add(new OCSPResponse(currentOCSP.getBasicResponse()));
			} catch (CodingException e) {
				throw new CMSParsingException();
			}
		}
		
		// CRLs
		this.crlData_.addAll(Arrays.asList(revocationInfoChoices.getX509CRLs()));
	}
	
	public CAdESRevocationData (X509CRL[] crls, OCSPResponse[] ocsps){
		this();
		
		// Null arrays are treated as empty, so either argument may be omitted.
		if(crls==null){
			crls = new X509CRL[0];
		}
		if(ocsps==null){
			ocsps = new OCSPResponse[0];
		}
		
		this.ocspData_.addAll(Arrays.asList(ocsps));
		this.crlData_.addAll(Arrays.asList(crls));
	}
	
	/* (non-Javadoc)
	 * @see iaik.ades.RevocationData#getCrlData()
	 */
	public Set<X509CRL> getCrlData() {
		return this.crlData_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.RevocationData#getOcspData()
	 */
	public Set<OCSPResponse> getOcspData() {
		return this.ocspData_;
	}

}
