// Stand-in for the outside class iaik.asn1.ASN1Object: wraps a Bouncy Castle ASN1Primitive.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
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
}
