// Stand-in for the outside class iaik.cms.SignerInfo: wraps a Bouncy Castle SignerInformation.
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.smime.ess.SigningCertificate;
import iaik.smime.ess.SigningCertificateV2;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.SignerInformation;

/**
 * The information of one signer of a SignedData.
 */
public class SignerInfo {

  private final SignerInformation signer_;

  /**
   * Wraps a Bouncy Castle signer information.
   * @param signer the signer information
   */
  public SignerInfo(SignerInformation signer) {
    signer_ = signer;
  }

  /**
   * Returns the Bouncy Castle signer information.
   * @return the signer information
   */
  public SignerInformation getSignerInformation() {
    return signer_;
  }

  /**
   * Returns the signature algorithm.
   * @return the algorithm
   */
  public AlgorithmID getSignatureAlgorithm() {
    return new AlgorithmID(signer_.toASN1Structure().getDigestEncryptionAlgorithm());
  }

  /**
   * Returns the digest algorithm.
   * @return the algorithm
   */
  public AlgorithmID getDigestAlgorithm() {
    return new AlgorithmID(signer_.getDigestAlgorithmID());
  }

  /**
   * Returns the signing-certificate attribute.
   * @return the attribute, or null if absent
   * @throws CMSException if it cannot be read
   */
  public SigningCertificate getSigningCertificateAttribute() throws CMSException {
    org.bouncycastle.asn1.cms.Attribute a = signed(PKCSObjectIdentifiers.id_aa_signingCertificate);
    if (a == null) {
      return null;
    }
    try {
      ESSCertID[] ids = org.bouncycastle.asn1.ess.SigningCertificate.getInstance(a.getAttrValues().getObjectAt(0))
          .getCerts();
      return new SigningCertificate(ids);
    } catch (IllegalArgumentException e) {
      throw new CMSException("Cannot read signing certificate attribute", e);
    }
  }

  /**
   * Returns the signing-certificate-v2 attribute.
   * @return the attribute, or null if absent
   * @throws CMSException if it cannot be read
   */
  public SigningCertificateV2 getSigningCertificateV2Attribute() throws CMSException {
    org.bouncycastle.asn1.cms.Attribute a = signed(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
    if (a == null) {
      return null;
    }
    try {
      ESSCertIDv2[] ids = org.bouncycastle.asn1.ess.SigningCertificateV2.getInstance(
          a.getAttrValues().getObjectAt(0)).getCerts();
      return new SigningCertificateV2(ids);
    } catch (IllegalArgumentException e) {
      throw new CMSException("Cannot read signing certificate v2 attribute", e);
    }
  }

  private org.bouncycastle.asn1.cms.Attribute signed(org.bouncycastle.asn1.ASN1ObjectIdentifier oid) {
    AttributeTable t = signer_.getSignedAttributes();
    return t == null ? null : t.get(oid);
  }

  /**
   * Returns the first unsigned attribute of the given type.
   * @param oid the type
   * @return the attribute, or null
   */
  public Attribute getUnsignedAttribute(ObjectID oid) {
    Attribute[] all = getUnsignedAttributes(oid);
    return all.length == 0 ? null : all[0];
  }

  /**
   * Returns all unsigned attributes of the given type.
   * @param oid the type
   * @return the attributes, never null
   */
  public Attribute[] getUnsignedAttributes(ObjectID oid) {
    return attributes(signer_.getUnsignedAttributes(), oid);
  }

  /**
   * Returns all signed attributes of the given type.
   * @param oid the type
   * @return the attributes, never null
   */
  public Attribute[] getSignedAttributes(ObjectID oid) {
    return attributes(signer_.getSignedAttributes(), oid);
  }

  private static Attribute[] attributes(AttributeTable t, ObjectID oid) {
    if (t == null) {
      return new Attribute[0];
    }
    org.bouncycastle.asn1.ASN1EncodableVector v = t.getAll(oid.toASN1ObjectIdentifier());
    Attribute[] result = new Attribute[v.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new CMSAttribute((org.bouncycastle.asn1.cms.Attribute) v.get(i));
    }
    return result;
  }

  /**
   * Returns the signed attribute of the given type.
   * @param oid the type
   * @return the attribute, or null
   */
  public Attribute getSignedAttribute(ObjectID oid) {
    org.bouncycastle.asn1.cms.Attribute a = signed(oid.toASN1ObjectIdentifier());
    return a == null ? null : new CMSAttribute(a);
  }

  /**
   * Returns the identifier of the signer's certificate.
   * @return the identifier
   */
  public CertificateIdentifier getSignerIdentifier() {
    return new CertificateIdentifier(signer_.getSID());
  }

  /**
   * Returns the signature value.
   * @return the signature value
   */
  public byte[] getSignatureValue() {
    return signer_.getSignature();
  }

  /**
   * Returns the message digest of the content: the message-digest attribute's value.
   * @return the digest
   * @throws CMSException if there is none
   */
  public byte[] getDigest() throws CMSException {
    org.bouncycastle.asn1.cms.Attribute a = signed(CMSAttributes.messageDigest);
    if (a == null) {
      throw new CMSException("No message digest attribute");
    }
    return ASN1OctetString.getInstance(a.getAttrValues().getObjectAt(0)).getOctets();
  }
}
