/*
 * Value holder for one time stamp: its signing certificate with that certificate's validation
 * data, its time, a validity flag, an algorithm name and the underlying time-stamp object. Every
 * value is fixed by the constructor and returned unchanged; none is checked or computed here.
 */
package iaik.ades.cades;

import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.x509.X509Certificate;

import java.util.Date;

public class CAdESTStamp implements TimeStamp {

	private X509Certificate signatureCertificate;
	private CAdESCertificateValidationData sigCertValData;
	private Date signingTime;
	/**
	 * Computed by whoever builds the object; doTimeStampHashValidation only reports it.
	 */
	private boolean isValid;
	private String sigAlgo;
	/**
	 * Kept untyped; the wrapper's signature check picks the token extraction by its runtime type.
	 */
	private Object originalTimeStamp;

	/**
	 * Arguments are stored as given, without null checks.
	 */
	public CAdESTStamp(X509Certificate cert,
			CAdESCertificateValidationData certvaldata, Date signdate,
			boolean valid, String algo, Object original) {
		this.signatureCertificate = cert;
		this.sigCertValData = certvaldata;
		this.signingTime = signdate;
		this.isValid = valid;
		this.sigAlgo = algo;
		this.originalTimeStamp = original;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamp#getSignatureCertificate()
	 */
	public X509Certificate getSignatureCertificate() {
		return this.signatureCertificate;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamp#getSignatureCertificateValidationData()
	 */
	public CertificateValidationData getSignatureCertificateValidationData() {
		return this.sigCertValData;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamp#getSigningTime()
	 */
	public Date getSigningTime() {
		return this.signingTime;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamp#isTimeStampValid()
	 */
	public boolean isTimeStampValid() {
		return this.isValid;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamp#getSignatureAlgorithm()
	 */
	public String getSignatureAlgorithm() {
		return this.sigAlgo;
	}

	/* (non-Javadoc)
	 * @see iaik.ades.TimeStamp#getTimeStamp()
	 */
	public Object getTimeStamp() {
		return this.originalTimeStamp;
	}

}
