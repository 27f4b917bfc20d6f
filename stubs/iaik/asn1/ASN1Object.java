// Stand-in for the outside class iaik.asn1.ASN1Object: wraps a Bouncy Castle ASN1Primitive.
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An ASN.1 value, held as a Bouncy Castle primitive.
 */
public class ASN1Object {

  private final ASN1Primitive primitive_;

  /**
   * Wraps the given value.
   * @param value the ASN.1 value
   */
  public ASN1Object(ASN1Encodable value) {
    primitive_ = value.toASN1Primitive();
  }

  /**
   * Returns the wrapped Bouncy Castle primitive.
   * @return the primitive
   */
  public ASN1Primitive toPrimitive() {
    return primitive_;
  }

  /**
   * Returns the DER encoding of the value.
   * @return the encoding
   * @throws CodingException if the value cannot be encoded
   */
  public byte[] getEncoded() throws CodingException {
    try {
      return primitive_.getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new CodingException("Encoding failed", e);
    }
  }
}
