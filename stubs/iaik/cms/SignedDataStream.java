// Stand-in for the outside class iaik.cms.SignedDataStream: a CMS SignedData on Bouncy Castle's
// CMSSignedData; the content is buffered so it can be read more than once.
package iaik.cms;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * A CMS SignedData.
 */
public class SignedDataStream {

  /** The content is carried inside the SignedData. */
  public static final int IMPLICIT = 1;
  /** The content is given apart from the SignedData. */
  public static final int EXPLICIT = 2;

  private CMSSignedData signedData_;
  private byte[] content_;
  private SignerInfo[] signerInfos_;

  /**
   * Parses a ContentInfo holding a SignedData.
   * @param in the encoding
   * @throws CMSParsingException if it is no SignedData
   * @throws IOException if reading fails
   */
  public SignedDataStream(InputStream in) throws CMSParsingException, IOException {
    try {
      init(new CMSSignedData(ContentInfo.getInstance(new ASN1InputStream(in).readObject())));
    } catch (org.bouncycastle.cms.CMSException | IllegalArgumentException | NullPointerException e) {
      throw new CMSParsingException("Cannot parse SignedData", e);
    }
  }

  /**
   * Wraps a Bouncy Castle SignedData.
   * @param signedData the SignedData
   */
  public SignedDataStream(CMSSignedData signedData) {
    init(signedData);
  }

  private void init(CMSSignedData signedData) {
    signedData_ = signedData;
    if (signedData.getSignedContent() != null) {
      content_ = (byte[]) signedData.getSignedContent().getContent();
    }
  }

  /**
   * Sets the content of a SignedData that does not carry it.
   * @param in the content
   * @throws IOException if reading fails
   */
  public void setInputStream(InputStream in) throws IOException {
    content_ = in.readAllBytes();
    try {
      signedData_ = new CMSSignedData(new CMSProcessableByteArray(content_), signedData_.toASN1Structure());
    } catch (org.bouncycastle.cms.CMSException e) {
      throw new IOException(e);
    }
  }

  /**
   * Returns the Bouncy Castle SignedData.
   * @return the SignedData
   */
  public CMSSignedData getCMSSignedData() {
    return signedData_;
  }

  /**
   * Returns whether the content is carried inside (IMPLICIT) or given apart (EXPLICIT).
   * @return the mode
   */
  public int getMode() {
    return signedData_.isDetachedSignature() ? EXPLICIT : IMPLICIT;
  }

  /**
   * Returns a new stream over the content.
   * @return the stream, or null if no content is known
   */
  public InputStream getInputStream() {
    // Each call gives a new stream over the buffered content, so it may be read any number of
    // times and need not be read before verify. IAIK's SignedDataStream instead hands out one
    // stream whose content must be read through before verifying.
    return content_ == null ? null : new ByteArrayInputStream(content_);
  }

  /**
   * Returns the signer infos.
   * @return the signer infos
   */
  public SignerInfo[] getSignerInfos() {
    if (signerInfos_ == null) {
      Collection<SignerInformation> signers = signedData_.getSignerInfos().getSigners();
      List<SignerInfo> result = new ArrayList<SignerInfo>();
      for (SignerInformation s : signers) {
        result.add(new SignerInfo(s));
      }
      signerInfos_ = result.toArray(new SignerInfo[0]);
    }
    return signerInfos_;
  }

  /**
   * Returns the certificates carried in the SignedData.
   * @return the certificates
   */
  public X509Certificate[] getX509Certificates() {
    List<X509Certificate> result = new ArrayList<X509Certificate>();
    for (X509CertificateHolder h : signedData_.getCertificates().getMatches(null)) {
      result.add(toCertificate(h));
    }
    return result.toArray(new X509Certificate[0]);
  }

  /**
   * Returns the revocation information carried in the SignedData.
   * @return the revocation information
   */
  public RevocationInfoChoices getRevocationInfoChoices() {
    return new RevocationInfoChoices(signedData_);
  }

  /**
   * Returns the carried certificate the identifier names.
   * @param id the identifier
   * @return the certificate, or null
   */
  public X509Certificate getCertificate(CertificateIdentifier id) {
    for (Object h : signedData_.getCertificates().getMatches(id.toSignerId())) {
      return toCertificate((X509CertificateHolder) h);
    }
    return null;
  }

  /**
   * Verifies the signature of the signer the certificate identifies.
   * @param cert the signer certificate
   * @return the signer info verified
   * @throws CMSSignatureException if the signature does not verify
   */
  public SignerInfo verify(X509Certificate cert) throws CMSSignatureException {
    if (cert == null) {
      throw new CMSSignatureException("No signer certificate");
    }
    try {
      JcaX509CertificateHolder holder = new JcaX509CertificateHolder(cert);
      for (SignerInfo si : getSignerInfos()) {
        SignerInformation s = si.getSignerInformation();
        if (s.getSID().match(holder)) {
          if (!s.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
            throw new InvalidSignatureValueException("Signature value does not verify");
          }
          return si;
        }
      }
    } catch (CMSSignerDigestMismatchException e) {
      throw new InvalidContentHashException("Content digest does not match", e);
    } catch (org.bouncycastle.cms.CMSException | OperatorCreationException | CertificateException e) {
      throw new CMSSignatureException("Signature cannot be verified", e);
    }
    throw new CMSSignatureException("No signer for the certificate");
  }

  static X509Certificate toCertificate(X509CertificateHolder h) {
    try {
      return new X509Certificate(h.getEncoded());
    } catch (IOException | CertificateException e) {
      throw new IllegalStateException(e);
    }
  }
}
