// Stand-in for the outside class iaik.asn1.structures.AttributeValue: the value of an attribute,
// created through an OID -> class table.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import java.util.HashMap;
import java.util.Map;

/**
 * The value of an attribute.
 */
public abstract class AttributeValue {

  private static final Map<String, String> TYPES = new HashMap<String, String>();

  static {
    TYPES.put("1.2.840.113549.1.9.16.2.14", "iaik.smime.attributes.SignatureTimeStampToken");
    TYPES.put("0.4.0.1733.2.4", "iaik.pdf.asn1objects.ArchiveTimeStamp");
  }

  /**
   * Decodes this value from its ASN.1 form.
   * @param obj the ASN.1 form
   * @throws CodingException if it cannot be decoded
   */
  public abstract void decode(ASN1Object obj) throws CodingException;

  /**
   * Returns the ASN.1 form of this value.
   * @return the ASN.1 form
   * @throws CodingException if it cannot be encoded
   */
  public abstract ASN1Object toASN1Object() throws CodingException;

  static AttributeValue create(String oid, ASN1Object obj) throws CodingException {
    AttributeValue value;
    String type = TYPES.get(oid);
    if (type == null) {
      value = new Generic();
    } else {
      try {
        value = (AttributeValue) Class.forName(type).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new CodingException("Cannot create value of type " + type, e);
      }
    }
    value.decode(obj);
    return value;
  }

  /** A value of a type without its own class; keeps the ASN.1 form. */
  static final class Generic extends AttributeValue {
    private ASN1Object obj_;

    @Override
    public void decode(ASN1Object obj) {
      obj_ = obj;
    }

    @Override
    public ASN1Object toASN1Object() {
      return obj_;
    }
  }
}
