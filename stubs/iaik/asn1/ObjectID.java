// Stand-in for the outside class iaik.asn1.ObjectID: wraps a Bouncy Castle ASN1ObjectIdentifier.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An ASN.1 object identifier.
 */
public class ObjectID {

  /** The PKCS#9 signing time attribute (1.2.840.113549.1.9.5). */
  public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5");

  private final ASN1ObjectIdentifier oid_;

  /**
   * Creates an object identifier from its dotted form.
   * @param oid the dotted form
   */
  public ObjectID(String oid) {
    oid_ = new ASN1ObjectIdentifier(oid);
  }

  /**
   * Wraps a Bouncy Castle object identifier.
   * @param oid the identifier
   */
  public ObjectID(ASN1ObjectIdentifier oid) {
    oid_ = oid;
  }

  /**
   * Returns the Bouncy Castle identifier.
   * @return the identifier
   */
  public ASN1ObjectIdentifier toASN1ObjectIdentifier() {
    return oid_;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectID && ((ObjectID) o).oid_.equals(oid_);
  }

  @Override
  public int hashCode() {
    return oid_.hashCode();
  }

  @Override
  public String toString() {
    return oid_.getId();
  }
}
