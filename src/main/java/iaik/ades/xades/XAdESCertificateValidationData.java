/*
 * Collects the certificates and revocation data embedded in a XAdES signature, or wraps ones
 * supplied by the caller, behind the CertificateValidationData interface. The signature-based
 * constructors read encapsulated certificates from the CertificateValues in the unsigned signature
 * properties. Revocation data comes either from a new XAdESRevocationData built on the same
 * signature or from the caller. Both getters return the stored objects themselves.
 */
package iaik.ades.xades;

import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XAdESCertificateValidationData implements CertificateValidationData {
	
	private XAdESSignature xadesSig;
	private XAdESRevocationData xadesRevocationData;
	private Set<X509Certificate> certs;
	
	public XAdESCertificateValidationData() {
		xadesSig = null;
		xadesRevocationData = new XAdESRevocationData();
		certs = new HashSet<X509Certificate>();
	}
	
	/**
	 * Stores both arguments as given, with no copy, so later changes to the caller's set show
	 * through getCertificateData.
	 */
	public XAdESCertificateValidationData(Set<X509Certificate> cer, XAdESRevocationData rvd) {
		certs = cer;
		xadesRevocationData = rvd;
		xadesSig = null;
	}
	
	public XAdESCertificateValidationData(XAdESSignature sig) {
		xadesSig = sig;
		xadesRevocationData = new XAdESRevocationData(xadesSig);
		
        // Any NullPointerException along the chain from signature to certificate list leaves an
        // empty set instead of failing construction.
        try {
        	UnsignedSignatureProperties usp = XAdESUtil.getUnsignendSignatureProperties(xadesSig);
        	CertificateValues cv = usp.getCertificateValues();
        	List ecerts = cv.getCertificates();
        	List<X509Certificate> certs = new ArrayList<X509Certificate>();
	        for (Object c : ecerts) {
	        	// Entries that are not EncapsulatedX509Certificate are skipped; the list then
	        	// becomes a HashSet, so equal certificates collapse to one.
	        	if (c instanceof EncapsulatedX509Certificate) {
	        		certs.add((X509Certificate) ((EncapsulatedX509Certificate) c).getX509Certificate());
	        	}
	        }
	        this.certs = new HashSet<X509Certificate>(certs); 
        } catch (NullPointerException npe) {
        	this.certs = new HashSet<X509Certificate>();
        }
	}
	
	/**
	 * Same extraction as the single-argument constructor, but the revocation data comes from the
	 * caller rather than from the signature.
	 */
	public XAdESCertificateValidationData(XAdESSignature sig, XAdESRevocationData rv) {
		xadesSig = sig;
		xadesRevocationData = rv;
		
        try {
        	UnsignedSignatureProperties usp = XAdESUtil.getUnsignendSignatureProperties(xadesSig);
        	CertificateValues cv = usp.getCertificateValues();
        	List ecerts = cv.getCertificates();
        	List<X509Certificate> certs = new ArrayList<X509Certificate>();
	        for (Object c : ecerts) {
	        	if (c instanceof EncapsulatedX509Certificate) {
	        		certs.add((X509Certificate) ((EncapsulatedX509Certificate) c).getX509Certificate());
	        	}
	        }
	        this.certs = new HashSet<X509Certificate>(certs); 
        } catch (NullPointerException npe) {
        	this.certs = new HashSet<X509Certificate>();
        }
        
	}
	
	public Set<X509Certificate> getCertificateData() {
		return certs;
	}

	public RevocationData getRevocationData() {
		return xadesRevocationData;
	}

}
