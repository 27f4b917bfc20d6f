/*
 * Gathers the CRLs and OCSP responses held in a XAdES signature's RevocationValues, or wraps sets
 * supplied by the caller, behind the RevocationData interface. CRLs and OCSP responses are read in
 * separate try blocks, so a failure in one still lets the other be filled.
 */
package iaik.ades.xades;

import iaik.ades.RevocationData;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XAdESRevocationData implements RevocationData {

	private XAdESSignature xadesSig;
	private Set<X509CRL> crls;
	private Set<OCSPResponse> ocsps;
	
	public XAdESRevocationData() {
		xadesSig = null;
		crls = new HashSet<X509CRL>();
		ocsps = new HashSet<OCSPResponse>();
	}
	
	public XAdESRevocationData(Set<X509CRL> cr, Set<OCSPResponse> oc) {
		this.crls = cr;
		this.ocsps = oc;
		this.xadesSig = null;
	}
	
	public XAdESRevocationData(XAdESSignature signature) {
		xadesSig = signature;
		
		
        RevocationValues rv = XAdESUtil.getRevocationValues(xadesSig);
        // The lookup result is first dereferenced inside the try, so a null RevocationValues or
        // null CRL list gives an empty set through the caught NullPointerException.
        try {
        	List<EncapsulatedCRLValue> ecrls = rv.getCRLValues();
        	List<X509CRL> crl = new ArrayList<X509CRL>();
	        for (EncapsulatedCRLValue c : ecrls) {
	        	crl.add((X509CRL) c.getCRL());         	
	        }
	        crls = new HashSet<X509CRL>(crl);
        } catch (NullPointerException npe) {
        	crls = new HashSet<X509CRL>();
        }
        
        try {
        	List<EncapsulatedOCSPValue> eocsps = rv.getOCSPValues();
        	List<OCSPResponse> ocsp = new ArrayList<OCSPResponse>();
	        for (EncapsulatedOCSPValue o : eocsps) {
	        	try {
	        		// Each encoded response is parsed into a new OCSPResponse; any that throws is
	        		// dropped while the rest are kept.
	        		ocsp.add(new OCSPResponse(o.getOCSPResponse()));
	        	} catch (Exception e) {
	        		// responses that cannot be parsed are skipped
	        	}
	        }
	        // Putting the list into a HashSet merges responses that compare equal.
	        ocsps = new HashSet<OCSPResponse>(ocsp);
        } catch (NullPointerException npe) {
        	ocsps = new HashSet<OCSPResponse>();
        }
        
		
		
	}

	public Set<X509CRL> getCrlData() {
		return crls;
	}

	public Set<OCSPResponse> getOcspData() {
		return ocsps;
	}
	
}
