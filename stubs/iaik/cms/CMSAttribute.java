// Stand-in for the outside class iaik.cms.CMSAttribute: a CMS attribute on Bouncy Castle.
package iaik.cms;

import iaik.asn1.CodingException;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.asn1.ASN1Encoding;

/**
 * An attribute of a SignerInfo.
 */
public class CMSAttribute extends Attribute {

  /**
   * Wraps a Bouncy Castle attribute.
   * @param attribute the attribute
   */
  public CMSAttribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    super(attribute);
  }

  /**
   * Returns the DER encoding of the whole attribute.
   * @return the encoding
   */
  public byte[] getEncoded() {
    try {
      return attribute_.getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Returns the first value.
   * @return the value
   * @throws CodingException if it cannot be decoded
   */
  public AttributeValue getAttributeValue() throws CodingException {
    return getAttributeValues()[0];
  }
}
