// Stand-in for the outside class iaik.pdf.asn1objects.RevocationInfoArchival: the
// adbe-revocationInfoArchival signed attribute (ISO 32000-1, 12.8.3.3.2) read with Bouncy Castle.
package iaik.pdf.asn1objects;

import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * The CRLs and OCSP responses a PDF signer archived in the signature.
 */
public class RevocationInfoArchival {

  private final List<X509CRL> crls_ = new ArrayList<X509CRL>();
  private final List<OCSPResponse> ocsps_ = new ArrayList<OCSPResponse>();

  /**
   * Reads the attribute value.
   * @param value the value: SEQUENCE { crl [0], ocsp [1], otherRevInfo [2] }
   * @throws IOException if it cannot be read
   */
  public RevocationInfoArchival(ASN1Encodable value) throws IOException {
    try {
      for (ASN1Encodable e : ASN1Sequence.getInstance(value)) {
        ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(e);
        for (ASN1Encodable item : ASN1Sequence.getInstance(tagged, true)) {
          if (tagged.getTagNo() == 0) {
            crls_.add(new X509CRL(item.toASN1Primitive().getEncoded()));
          } else if (tagged.getTagNo() == 1) {
            ocsps_.add(new OCSPResponse(item.toASN1Primitive().getEncoded()));
          }
        }
      }
    } catch (CRLException | IllegalArgumentException e) {
      throw new IOException("Cannot read revocation information", e);
    }
  }

  /**
   * Returns the archived CRLs.
   * @return the CRLs
   */
  public X509CRL[] getCrls() {
    return crls_.toArray(new X509CRL[0]);
  }

  /**
   * Returns the archived OCSP responses.
   * @return the responses, never null
   */
  public OCSPResponse[] getOcspResponses() {
    return ocsps_.toArray(new OCSPResponse[0]);
  }
}
