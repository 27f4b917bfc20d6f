/*
 * Groups one signer's time stamps into archive, signature and content sets, each built once by
 * CAdESUtil in the public constructor. The sig-and-refs and refs-only queries return a new empty
 * set on each call. The three stored sets are returned directly.
 */
package iaik.ades.cades;

import iaik.ades.TimeStamp;
import iaik.asn1.CodingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.HashSet;
import java.util.Set;

public class CAdESTStamps implements CAdESTimeStamps {

	protected Set<TimeStamp> archiveTimeStamps_;
	protected Set<TimeStamp> signatureTimeStamps_;
	protected Set<TimeStamp> contentTimeStamps_;
	

	/**
	 * Leaves all three sets null; a subclass must assign them before the getters are used.
	 */
	protected CAdESTStamps() {
	}

	public CAdESTStamps(SignedDataStream signedData, SignerInfo signerInfo)
			throws CodingException, CmsCadesException {
		// Archive time stamps need the signed-data stream as well as the signer info; the other
		// two need only the signer info.
		this.archiveTimeStamps_ = CAdESUtil.getArchiveTimeStamps(signedData,
				signerInfo);
		// No extra certificates, CRLs or OCSP responses are supplied for the time stamps.
		this.signatureTimeStamps_ = CAdESUtil.getSignatureTimeStamps(
				signerInfo, new X509Certificate[0], new X509CRL[0],
				new OCSPResponse[0]);
		this.contentTimeStamps_ = CAdESUtil.getContentTimeStamps(signerInfo,
				new X509Certificate[0], new X509CRL[0], new OCSPResponse[0]);
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamps#getArchiveTimeStamps()
	 */
	public Set<TimeStamp> getArchiveTimeStamps() {
		return this.archiveTimeStamps_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamps#getSignatureTimeStamps()
	 */
	public Set<TimeStamp> getSignatureTimeStamps() {
		return this.signatureTimeStamps_;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamps#getSigAndRefsTimeStamps()
	 */
	public Set<TimeStamp> getSigAndRefsTimeStamps() {
		// A fresh set each call, so anything a caller adds is not kept.
		return new HashSet<TimeStamp>();
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamps#getRefsOnlyTimeStamps()
	 */
	public Set<TimeStamp> getRefsOnlyTimeStamps() {
		return new HashSet<TimeStamp>();
	}

	/* (non-Javadoc)
	 * @see iaik.ades.cades.CAdESTimeStamps#getContentTimeStamps()
	 */
	public Set<TimeStamp> getContentTimeStamps() {
		return this.contentTimeStamps_;
	}

}
