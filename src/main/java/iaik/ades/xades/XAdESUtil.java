/*
 * Reads the qualifying properties of an XAdES signature. It checks for unsigned timestamps and
 * collects them, unwraps the certificates, CRLs and OCSP responses stored in CertificateValues and
 * RevocationValues, and turns each timestamp into a TimeStamp record. Each record carries the TSA
 * certificate, the generation time, the result of a signature check and any validation data
 * attached to that stamp. The null-returning helpers getUnsignendSignatureProperties and
 * getRevocationValues feed the extractSupplied methods. The private certificates, crls and ocsps
 * helpers feed the timestamp builders. All members are static and share no state, so calls can
 * come in any order.
 */
package iaik.ades.xades;

import iaik.ades.TimeStamp;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Utility class for XAdES signatures.
 *
 */
public class XAdESUtil {
	/**
	 * returns true if signature contains at least signature, ref or arch
	 * timestamps.
	 */
	public static boolean containsContentTimestamp(XAdESSignature sig) {
		// Any level of the chain QualifyingProperties, UnsignedProperties,
		// UnsignedSignatureProperties may be absent, and each missing level yields false instead
		// of an exception; only sig itself must be non-null.
		QualifyingProperties prop = sig.getQualifyingProperties();
		if (prop == null) {
			return false;
		}
		UnsignedProperties uP = prop.getUnsignedProperties();
		if (uP == null) {
			return false;
		}
		UnsignedSignatureProperties uSP = uP.getUnsignedSignatureProperties();
		if (uSP != null) {
			// Archive, refs and signature stamp lists are checked in that order; a null or empty
			// list counts as absent, so one element in any of the three lists is enough for true.
			if (uSP.getArchiveTimeStamps() != null &&
					uSP.getArchiveTimeStamps().size() > 0) {
				return true;
			}
			else if (uSP.getRefsTimeStamps() != null &&
					uSP.getRefsTimeStamps().size() > 0) {
				return true;
			}
			else if (uSP.getSignatureTimeStamps() != null &&
					uSP.getSignatureTimeStamps().size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * returns true if signature contains at least one SignatureTimeStamp.
	 */
	public static boolean containsSignatureTimestamp(XAdESSignature sig) {
		// Same null-tolerant walk as containsContentTimestamp, but only the SignatureTimeStamps
		// list decides the result.
		QualifyingProperties prop = sig.getQualifyingProperties();
		if (prop == null) {
			return false;
		}
		UnsignedProperties uP = prop.getUnsignedProperties();
		if (uP == null) {
			return false;
		}
		UnsignedSignatureProperties uSP = uP.getUnsignedSignatureProperties();
		if (uSP != null) {
			if (uSP.getSignatureTimeStamps() != null &&
					uSP.getSignatureTimeStamps().size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Extracts all ref, arch and sig timestamps from the signature.
	 */
	public static List<XAdESTimeStamp> extractContentTimestamps(XAdESSignature sig) {
		// Passing this check guarantees that QualifyingProperties and UnsignedProperties are
		// non-null, so the chained getters below cannot throw; a signature with none of the three
		// stamp kinds gets null, not an empty list.
		if (!containsContentTimestamp(sig)) {
			return null;
		}
		UnsignedSignatureProperties uSP = sig.getQualifyingProperties().getUnsignedProperties().
				getUnsignedSignatureProperties();
		if (uSP != null) {
			// Result order is archive stamps first, then refs stamps, then signature stamps: for
			// example, one archive and two signature stamps give a list of three with the archive
			// stamp at index 0.
			List<XAdESTimeStamp> ts = new ArrayList<XAdESTimeStamp>();
			if (uSP.getArchiveTimeStamps() != null) {
				ts.addAll(uSP.getArchiveTimeStamps());
			}
			if (uSP.getRefsTimeStamps() != null) {
				ts.addAll(uSP.getRefsTimeStamps());
			}
			if (uSP.getSignatureTimeStamps() != null) {
				ts.addAll(uSP.getSignatureTimeStamps());
			}
			return ts;
		}
		return null;
	}

	/**
	 * extracts all SignatureTimeStamps from the signature.
	 */
	public static List<XAdESTimeStamp> extractSignatureTimestamps(XAdESSignature sig) {
		// The check here is the broader content check, so a signature holding only an archive
		// stamp passes and yields an empty list, while one with no stamps of the three kinds
		// yields null.
		if (!containsContentTimestamp(sig)) {
			return null;
		}
		UnsignedSignatureProperties uSP = sig.getQualifyingProperties().getUnsignedProperties().
				getUnsignedSignatureProperties();
		if (uSP != null) {
			List<XAdESTimeStamp> ts = new ArrayList<XAdESTimeStamp>();
			if (uSP.getSignatureTimeStamps() != null) {
				ts.addAll(uSP.getSignatureTimeStamps());
			}
			return ts;
		}
		return null;
	}

	/**
	 * extracts all certificates included in CertificateValues.
	 */
	public static X509Certificate[] extractSuppliedCertificates(XAdESSignature sig) {
		// A missing property level, a missing CertificateValues or a null certificate list all
		// give null; an empty list gives an empty array.
		UnsignedSignatureProperties usp = getUnsignendSignatureProperties(sig);
		if (usp == null) {
			return null;
		}
		CertificateValues cv = usp.getCertificateValues();
		if (cv == null) {
			return null;
		}
		List ecerts = cv.getCertificates();
		if (ecerts == null) {
			return null;
		}
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		// Entries that are not EncapsulatedX509Certificate are skipped, so the array can be
		// shorter than the list it came from.
		for (Object c : ecerts) {
			if (c instanceof EncapsulatedX509Certificate) {
				certs.add((X509Certificate)((EncapsulatedX509Certificate)c).getX509Certificate());
			}
		}
		return certs.toArray(new X509Certificate[0]);
	}

	/**
	 * extracts all crls included in RevocationValues.
	 */
	public static X509CRL[] extractSuppliedCRLs(XAdESSignature sig) {
		RevocationValues rv = getRevocationValues(sig);
		if (rv == null) {
			return null;
		}
		List<EncapsulatedCRLValue> ecrls = rv.getCRLValues();
		if (ecrls == null) {
			return null;
		}
		List<X509CRL> crl = new ArrayList<X509CRL>();
		for (EncapsulatedCRLValue c : ecrls) {
			// Every entry is converted; if getCRL returns something other than an iaik X509CRL,
			// the cast throws ClassCastException and the whole call fails.
			crl.add((X509CRL)c.getCRL());
		}
		return crl.toArray(new X509CRL[0]);
	}

	/**
	 * extracts all ocsp responses included in RevocationValues.
	 * Responses that cannot be parsed are skipped.
	 */
	public static OCSPResponse[] extractSuppliedOCSPResponses(XAdESSignature sig) {
		RevocationValues rv = getRevocationValues(sig);
		if (rv == null) {
			return null;
		}
		List<EncapsulatedOCSPValue> eocsps = rv.getOCSPValues();
		if (eocsps == null) {
			return null;
		}
		List<OCSPResponse> ocsp = new ArrayList<OCSPResponse>();
		for (EncapsulatedOCSPValue o : eocsps) {
			try {
				// An OCSPResponse is built from each encapsulated value; any exception during
				// construction drops just that entry, so failures are silent and the array may
				// hold fewer responses than the list.
				ocsp.add(new OCSPResponse(o.getOCSPResponse()));
			}
			catch (Exception e) {
			}
		}
		return ocsp.toArray(new OCSPResponse[0]);
	}

	/**
	 * extracts UnsignedSignatureProperties.
	 */
	public static UnsignedSignatureProperties getUnsignendSignatureProperties(XAdESSignature sig) {
		// Shared navigation step: null when QualifyingProperties or UnsignedProperties is missing,
		// otherwise whatever getUnsignedSignatureProperties returns, which may itself be null.
		QualifyingProperties qp = sig.getQualifyingProperties();
		if (qp == null) {
			return null;
		}
		UnsignedProperties up = qp.getUnsignedProperties();
		if (up == null) {
			return null;
		}
		return up.getUnsignedSignatureProperties();
	}

	/**
	 * extracts SignedSignatureProperties.
	 */
	public static SignedSignatureProperties getSignedSignaturePorperties(XAdESSignature sig) {
		// Mirrors getUnsignendSignatureProperties on the signed side, returning null when
		// QualifyingProperties or SignedProperties is missing.
		QualifyingProperties qp = sig.getQualifyingProperties();
		if (qp == null) {
			return null;
		}
		SignedProperties sp = qp.getSignedProperties();
		if (sp == null) {
			return null;
		}
		return sp.getSignedSignatureProperties();
	}

	/**
	 * Extracts RevocationValues.
	 */
	public static RevocationValues getRevocationValues(XAdESSignature sig) {
		// Null when the unsigned signature properties are missing; both extractSuppliedCRLs and
		// extractSuppliedOCSPResponses start from this value.
		UnsignedSignatureProperties usp = getUnsignendSignatureProperties(sig);
		if (usp == null) {
			return null;
		}
		return usp.getRevocationValues();
	}

	/**
	 * extracts stamp-specific values from SignatureTimeStamps
	 * and returns them as TimeStamp objects.
	 */
	public static Set<TimeStamp> getSignatureTimeStamps(XAdESSignature sig) {
		// The returned set is never null; it is empty when the content check fails or the unsigned
		// signature properties are absent. Being a HashSet, it keeps no order, and duplicate
		// removal depends on how XAdESTStamp defines equality.
		Set<TimeStamp> timestamps = new HashSet<TimeStamp>();
		if (containsContentTimestamp(sig)) {
			List<XAdESTimeStamp> list= new ArrayList<XAdESTimeStamp>();
			UnsignedSignatureProperties uSP = sig.getQualifyingProperties().getUnsignedProperties().
				getUnsignedSignatureProperties();
			if (uSP != null) {
				if (uSP.getSignatureTimeStamps() != null) {
					list.addAll(uSP.getSignatureTimeStamps());
				}
				for (XAdESTimeStamp ts : list) {
					// Validation data is looked up per stamp in the same unsigned properties; if
					// none is found, the stamp keeps the empty XAdESCertificateValidationData
					// created on the next line.
					TimeStampValidationData tsvd = uSP.getTimestampValidationData(ts);
					XAdESCertificateValidationData certVal = new XAdESCertificateValidationData();
					if (tsvd != null) {
						CertificateValues cv = tsvd.getCertificateValues();
						RevocationValues rv = tsvd.getRevocationValues();
						// These helpers turn a null CertificateValues or RevocationValues into
						// empty sets, so a validation entry lacking either part still produces a
						// record.
						Set<X509Certificate> certs = certificates(cv);
						Set<X509CRL> crl = crls(rv);
						Set<OCSPResponse> ocsp = ocsps(rv);
						XAdESRevocationData rd = new XAdESRevocationData(crl, ocsp);
						certVal = new XAdESCertificateValidationData(certs, rd);
					}
					// The generation time comes from the stamp's token, which is fetched again for
					// the certificate and the signature check.
					Date generationTime = ts.getTimeStampToken().getTime();
					X509Certificate cert = (X509Certificate) ts.getTimeStampToken().getTSACertificate();
					// The algorithm is the TSA certificate's own signature algorithm as reported
					// by getSigAlgName, not that of the token; it is null when the token carries
					// no TSA certificate.
					String algorithm = cert == null ? null : cert.getSigAlgName();
					boolean valid;
					try {
						// The token is checked against the possibly null TSA certificate; a
						// TimeStampTokenException marks the stamp invalid instead of propagating,
						// while other exceptions still escape.
						valid = ts.getTimeStampToken().validateSignature(cert);
					}
					catch (TimeStampTokenException e) {
						valid = false;
					}
					// Each stamp becomes one record bundling certificate, validation data, time,
					// validity, algorithm and the original XAdES stamp.
					TimeStamp stamp = new XAdESTStamp(cert, certVal, generationTime, valid, algorithm, ts);
					timestamps.add(stamp);
				}
				return timestamps;
			}
			else {
				return timestamps;
			}
		}
		else {
			return timestamps;
		}
	}

	/**
	 * extracts stamp-specific values from ArchiveTimeStamps
	 * and returns them as TimeStamp objects.
	 */
	public static Set<TimeStamp> getArchiveTimeStamps(XAdESSignature sig) {
		// Same pipeline as getSignatureTimeStamps, fed from the ArchiveTimeStamps list; the
		// content check also passes when only refs or signature stamps exist, which then gives an
		// empty set here.
		Set<TimeStamp> timestamps = new HashSet<TimeStamp>();
		if (containsContentTimestamp(sig)) {
			List<XAdESTimeStamp> list= new ArrayList<XAdESTimeStamp>();
			UnsignedSignatureProperties uSP = sig.getQualifyingProperties().getUnsignedProperties().
				getUnsignedSignatureProperties();
			if (uSP != null) {
				if (uSP.getArchiveTimeStamps() != null) {
					list.addAll(uSP.getArchiveTimeStamps());
				}
				for (XAdESTimeStamp ts : list) {
					TimeStampValidationData tsvd = uSP.getTimestampValidationData(ts);
					XAdESCertificateValidationData certVal = new XAdESCertificateValidationData();
					if (tsvd != null) {
						CertificateValues cv = tsvd.getCertificateValues();
						RevocationValues rv = tsvd.getRevocationValues();
						Set<X509Certificate> certs = certificates(cv);
						Set<X509CRL> crl = crls(rv);
						Set<OCSPResponse> ocsp = ocsps(rv);
						XAdESRevocationData rd = new XAdESRevocationData(crl, ocsp);
						certVal = new XAdESCertificateValidationData(certs, rd);
					}
					Date generationTime = ts.getTimeStampToken().getTime();
					X509Certificate cert = (X509Certificate) ts.getTimeStampToken().getTSACertificate();
					String algorithm = cert == null ? null : cert.getSigAlgName();
					boolean valid;
					try {
						valid = ts.getTimeStampToken().validateSignature(cert);
					}
					catch (TimeStampTokenException e) {
						valid = false;
					}
					TimeStamp stamp = new XAdESTStamp(cert, certVal, generationTime, valid, algorithm, ts);
					timestamps.add(stamp);
				}
				return timestamps;
			}
			else {
				return timestamps;
			}
		}
		else {
			return timestamps;
		}
	}

	/**
	 * extracts stamp-specific values from RefTimeStamps
	 * and returns them as TimeStamp objects.
	 */
	public static Set<TimeStamp> getRefTimeStamps(XAdESSignature sig) {
		// Same pipeline as getSignatureTimeStamps, fed from the RefsTimeStamps list; a signature
		// with only archive or signature stamps passes the content check and yields an empty set.
		Set<TimeStamp> timestamps = new HashSet<TimeStamp>();
		if (containsContentTimestamp(sig)) {
			List<XAdESTimeStamp> list= new ArrayList<XAdESTimeStamp>();
			UnsignedSignatureProperties uSP = sig.getQualifyingProperties().getUnsignedProperties().
				getUnsignedSignatureProperties();
			if (uSP != null) {
				if (uSP.getRefsTimeStamps() != null) {
					list.addAll(uSP.getRefsTimeStamps());
				}
				for (XAdESTimeStamp ts : list) {
					TimeStampValidationData tsvd = uSP.getTimestampValidationData(ts);
					XAdESCertificateValidationData certVal = new XAdESCertificateValidationData();
					if (tsvd != null) {
						CertificateValues cv = tsvd.getCertificateValues();
						RevocationValues rv = tsvd.getRevocationValues();
						Set<X509Certificate> certs = certificates(cv);
						Set<X509CRL> crl = crls(rv);
						Set<OCSPResponse> ocsp = ocsps(rv);
						XAdESRevocationData rd = new XAdESRevocationData(crl, ocsp);
						certVal = new XAdESCertificateValidationData(certs, rd);
					}
					Date generationTime = ts.getTimeStampToken().getTime();
					X509Certificate cert = (X509Certificate) ts.getTimeStampToken().getTSACertificate();
					String algorithm = cert == null ? null : cert.getSigAlgName();
					boolean valid;
					try {
						valid = ts.getTimeStampToken().validateSignature(cert);
					}
					catch (TimeStampTokenException e) {
						valid = false;
					}
					TimeStamp stamp = new XAdESTStamp(cert, certVal, generationTime, valid, algorithm, ts);
					timestamps.add(stamp);
				}
				return timestamps;
			}
			else {
				return timestamps;
			}
		}
		else {
			return timestamps;
		}
	}

	/**
	 * extracts stamp-specific values from AllDataObjectsTimeStamps
	 * and returns them as TimeStamp objects.
	 */
	public static Set<TimeStamp> getAllDataObjTimeStamps(XAdESSignature sig) {
		Set<TimeStamp> timestamps = new HashSet<TimeStamp>();
		List<XAdESTimeStamp> list= new ArrayList<XAdESTimeStamp>();
		SignedDataObjectProperties sdop = null;
		try {
			// A NullPointerException anywhere in this chain, including a null sig, a missing
			// QualifyingProperties or a missing SignedProperties, ends the call with the empty
			// set.
			sdop = sig.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties();
		} catch (NullPointerException npe) {
			return timestamps;
		}
		if (sdop != null) {
			if (sdop.getAllDataObjectsTimeStamps() != null) {
				list.addAll(sdop.getAllDataObjectsTimeStamps());
			}
			for (XAdESTimeStamp ts : list) {
				// Stamps over signed data objects get no per-stamp validation lookup; each record
				// carries an empty XAdESCertificateValidationData.
				XAdESCertificateValidationData certVal = new XAdESCertificateValidationData();
				Date generationTime = ts.getTimeStampToken().getTime();
				X509Certificate cert = (X509Certificate) ts.getTimeStampToken().getTSACertificate();
				String algorithm = cert == null ? null : cert.getSigAlgName();
				boolean valid;
				try {
					valid = ts.getTimeStampToken().validateSignature(cert);
				}
				catch (TimeStampTokenException e) {
					valid = false;
				}
				TimeStamp stamp = new XAdESTStamp(cert, certVal, generationTime, valid, algorithm, ts);
				timestamps.add(stamp);
			}
			return timestamps;
		}
		else {
			return timestamps;
		}
	}

	/**
	 * extracts stamp-specific values from IndividualDataObjectsTimeStamps
	 * and returns them as TimeStamp objects.
	 */
	public static Set<TimeStamp> getIndivDataObjTimeStamps(XAdESSignature sig) {
		Set<TimeStamp> timestamps = new HashSet<TimeStamp>();
		List<XAdESTimeStamp> list= new ArrayList<XAdESTimeStamp>();
		SignedDataObjectProperties sdop = null;
		try {
			// Same handling as getAllDataObjTimeStamps: any NullPointerException while reaching
			// the signed data object properties returns the empty set.
			sdop = sig.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties();
		} catch (NullPointerException npe) {
			return timestamps;
		}
		if (sdop != null) {
			if (sdop.getIndividualDataObjectsTimeStamps() != null) {
				list.addAll(sdop.getIndividualDataObjectsTimeStamps());
			}
			for (XAdESTimeStamp ts : list) {
				// As with all-data-objects stamps, no validation data is attached, and a
				// TimeStampTokenException only marks the stamp invalid.
				XAdESCertificateValidationData certVal = new XAdESCertificateValidationData();
				Date generationTime = ts.getTimeStampToken().getTime();
				X509Certificate cert = (X509Certificate) ts.getTimeStampToken().getTSACertificate();
				String algorithm = cert == null ? null : cert.getSigAlgName();
				boolean valid;
				try {
					valid = ts.getTimeStampToken().validateSignature(cert);
				}
				catch (TimeStampTokenException e) {
					valid = false;
				}
				TimeStamp stamp = new XAdESTStamp(cert, certVal, generationTime, valid, algorithm, ts);
				timestamps.add(stamp);
			}
			return timestamps;
		}
		else {
			return timestamps;
		}
	}

	/**
	 * Unwraps the certificates of CertificateValues, which may be absent.
	 */
	private static Set<X509Certificate> certificates(CertificateValues cv) {
		Set<X509Certificate> certs = new HashSet<X509Certificate>();
		// A null container becomes an immutable empty list, so the loop runs zero times. Unlike
		// extractSuppliedCertificates, every entry is cast, so an entry of another type throws
		// ClassCastException instead of being skipped.
		for (Object c : cv == null ? List.of() : cv.getCertificates()) {
			certs.add((X509Certificate) ((EncapsulatedX509Certificate) c).getX509Certificate());
		}
		return certs;
	}

	/**
	 * Unwraps the CRLs of RevocationValues, which may be absent.
	 */
	private static Set<X509CRL> crls(RevocationValues rv) {
		Set<X509CRL> crls = new HashSet<X509CRL>();
		// A null RevocationValues gives an empty set; every CRL entry is cast, so an entry of
		// another type throws instead of being skipped.
		for (Object c : rv == null ? List.of() : rv.getCRLValues()) {
			crls.add((X509CRL) ((EncapsulatedCRLValue) c).getCRL());
		}
		return crls;
	}

	/**
	 * Unwraps the OCSP responses of RevocationValues, which may be absent; responses that cannot be
	 * parsed are skipped.
	 */
	private static Set<OCSPResponse> ocsps(RevocationValues rv) {
		Set<OCSPResponse> ocsps = new HashSet<OCSPResponse>();
		// The casts sit inside the try, so a wrong entry type is dropped along with unparsable
		// responses instead of failing the call.
		for (Object o : rv == null ? List.of() : rv.getOCSPValues()) {
			try {
				ocsps.add(new OCSPResponse(((EncapsulatedOCSPValue) o).getOCSPResponse()));
			}
			catch (Exception e) {
			}
		}
		return ocsps;
	}

	/**
	 * Tries to get Cert from KeyInfo
	 */
	public static X509Certificate loadCertFromKeyInfo(XMLSignatureContext context) {
		// Delegates through the context's signature; both the context and its signature must be
		// non-null.
		return loadCertFromKeyInfo(context.getXAdESSignature().getKeyInfo());
	}

	public static X509Certificate loadCertFromKeyInfo(XAdESSignature sig) {
		// Delegates to the KeyInfo overload; sig must be non-null, but a signature without KeyInfo
		// gives null.
		return loadCertFromKeyInfo(sig.getKeyInfo());
	}

	/**
	 * Returns the first matching certificate of the first X509Data element that holds one,
	 * scanning later X509Data elements when earlier ones have none. The match is against the iaik
	 * X509Certificate class, so certificate objects of another class are not returned. The result
	 * is null when the KeyInfo is null or nothing matches.
	 */
	public static X509Certificate loadCertFromKeyInfo(KeyInfo ki) {
		if (ki != null) {
			List l = ki.getContent();
			for (Object o : l) {
				if (o instanceof X509Data) {
					List l2 = ((X509Data)o).getContent();
					for (Object o2 : l2) {
						if (o2 instanceof X509Certificate) {
							return (X509Certificate)o2;
						}
					}
				}
			}
			return null;
		}
		else {
			return null;
		}
	}
}
