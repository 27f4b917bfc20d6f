// Stand-in for the outside class iaik.asn1.structures.Attribute: wraps a Bouncy Castle CMS Attribute.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * An attribute: a type and a set of values.
 */
public class Attribute {

  /** The wrapped attribute. */
  protected final org.bouncycastle.asn1.cms.Attribute attribute_;

  /**
   * Wraps a Bouncy Castle attribute.
   * @param attribute the attribute
   */
  public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    attribute_ = attribute;
  }

  /**
   * Returns the values, decoded to their registered types.
   * @return the values
   * @throws CodingException if a value cannot be decoded
   */
  public AttributeValue[] getAttributeValues() throws CodingException {
    ASN1Encodable[] values = attribute_.getAttributeValues();
    AttributeValue[] result = new AttributeValue[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = AttributeValue.create(attribute_.getAttrType().getId(), new ASN1Object(values[i]));
    }
    return result;
  }

  /**
   * Returns the raw values.
   * @return the values
   */
  public ASN1Object[] getValue() {
    ASN1Encodable[] values = attribute_.getAttributeValues();
    ASN1Object[] result = new ASN1Object[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = new ASN1Object(values[i]);
    }
    return result;
  }
}
