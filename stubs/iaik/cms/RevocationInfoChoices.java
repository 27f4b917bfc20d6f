// Stand-in for the outside class iaik.cms.RevocationInfoChoices: the CRLs and OCSP responses of a
// Bouncy Castle CMSSignedData.
package iaik.cms;

import iaik.x509.X509CRL;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cms.CMSSignedData;

/**
 * The revocation information of a SignedData.
 */
public class RevocationInfoChoices {

  private final CMSSignedData signedData_;

  /**
   * Reads the revocation information of the given SignedData.
   * @param signedData the SignedData
   */
  public RevocationInfoChoices(CMSSignedData signedData) {
    signedData_ = signedData;
  }

  /**
   * Returns the OCSP responses.
   * @return the responses, never null
   */
  public OCSPRevocationInfo[] getOCSPRevocationInfos() {
    List<OCSPRevocationInfo> result = new ArrayList<OCSPRevocationInfo>();
    for (Object o : signedData_.getOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response).getMatches(null)) {
      result.add(new OCSPRevocationInfo(o, false));
    }
    for (Object o : signedData_.getOtherRevocationInfo(OCSPObjectIdentifiers.id_pkix_ocsp_basic).getMatches(null)) {
      result.add(new OCSPRevocationInfo(o, true));
    }
    return result.toArray(new OCSPRevocationInfo[0]);
  }

  /**
   * Returns the CRLs.
   * @return the CRLs, never null
   * @throws CMSParsingException if a CRL cannot be parsed
   */
  public X509CRL[] getX509CRLs() throws CMSParsingException {
    List<X509CRL> result = new ArrayList<X509CRL>();
    try {
      for (X509CRLHolder h : signedData_.getCRLs().getMatches(null)) {
        result.add(new X509CRL(h.getEncoded()));
      }
    } catch (IOException | CRLException e) {
      throw new CMSParsingException("Cannot parse CRL", e);
    }
    return result.toArray(new X509CRL[0]);
  }
}
