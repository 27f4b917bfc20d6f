// Part of the stand-in for the outside package iaik.xml.crypto.xades: the XAdES 1.3.2 / 1.4.1
// properties, each read from its DOM element.
package iaik.xml.crypto.xades.impl.dom;

import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.impl.dom.properties.AllDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IndividualDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.bouncycastle.asn1.x509.IssuerSerial;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A XAdES property read from its element; one class serves every property type.
 */
@SuppressWarnings("rawtypes")
public class DomProperties implements QualifyingProperties, SignedProperties, SignedSignatureProperties,
    SigningTime, SigningCertificate, CertID, DigestAlgAndValue, SignedDataObjectProperties, UnsignedProperties,
    UnsignedSignatureProperties, TimeStampValidationData, CertificateValues, RevocationValues,
    EncapsulatedX509Certificate, EncapsulatedCRLValue, EncapsulatedOCSPValue {

  private final Element el_;
  private final XAdESSignatureImpl sig_;

  /**
   * Reads a property.
   * @param el the element, or null for an empty property
   * @param sig the signature
   */
  public DomProperties(Element el, XAdESSignatureImpl sig) {
    el_ = el;
    sig_ = sig;
  }

  /**
   * Returns the first child element with the given local name.
   * @param parent the parent, may be null
   * @param localName the local name
   * @return the child, or null
   */
  public static Element child(Element parent, String localName) {
    List<Element> all = children(parent, localName);
    return all.isEmpty() ? null : all.get(0);
  }

  /**
   * Returns the child elements with one of the given local names, in document order.
   * @param parent the parent, may be null
   * @param localNames the local names; none for every child element
   * @return the children
   */
  public static List<Element> children(Element parent, String... localNames) {
    List<Element> result = new ArrayList<Element>();
    for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE
          && (localNames.length == 0 || List.of(localNames).contains(n.getLocalName()))) {
        result.add((Element) n);
      }
    }
    return result;
  }

  private DomProperties wrap(String localName) {
    Element e = child(el_, localName);
    return e == null ? null : new DomProperties(e, sig_);
  }

  private List<DomProperties> list(Element parent, String localName) {
    List<DomProperties> result = new ArrayList<DomProperties>();
    for (Element e : children(parent, localName)) {
      result.add(new DomProperties(e, sig_));
    }
    return result;
  }

  private byte[] base64() {
    return Base64.getMimeDecoder().decode(el_.getTextContent().trim());
  }

  private <T extends XAdESTimeStamp> void addStamps(List<? super T> result, String localName,
      StampFactory<T> factory) {
    for (Element e : children(el_, localName)) {
      try {
        result.add(factory.create(e, sig_));
      } catch (TimeStampTokenException ex) {
        // a container without a readable token is left out
      }
    }
  }

  private interface StampFactory<T> {
    T create(Element e, XAdESSignatureImpl sig) throws TimeStampTokenException;
  }

  @Override
  public SignedProperties getSignedProperties() {
    return wrap("SignedProperties");
  }

  @Override
  public UnsignedProperties getUnsignedProperties() {
    return wrap("UnsignedProperties");
  }

  @Override
  public SignedSignatureProperties getSignedSignatureProperties() {
    return wrap("SignedSignatureProperties");
  }

  @Override
  public SignedDataObjectProperties getSignedDataObjectProperties() {
    return wrap("SignedDataObjectProperties");
  }

  @Override
  public SigningTime getSigningTime() {
    return wrap("SigningTime");
  }

  @Override
  public SigningCertificate getSigningCertificate() {
    DomProperties p = wrap("SigningCertificate");
    return p != null ? p : wrap("SigningCertificateV2");
  }

  @Override
  public Date getDate() {
    try {
      return DatatypeFactory.newInstance().newXMLGregorianCalendar(el_.getTextContent().trim())
          .toGregorianCalendar().getTime();
    } catch (DatatypeConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<CertID> getCertIDs() {
    return (List) list(el_, "Cert");
  }

  @Override
  public DigestAlgAndValue getCertDigest() {
    return wrap("CertDigest");
  }

  @Override
  public X509IssuerSerial getIssuerSerial() {
    Element is = child(el_, "IssuerSerial");
    Element v2 = child(el_, "IssuerSerialV2");
    if (is == null && v2 == null) {
      return null;
    }
    String name;
    BigInteger serial;
    if (is != null) {
      name = child(is, "X509IssuerName").getTextContent().trim();
      serial = new BigInteger(child(is, "X509SerialNumber").getTextContent().trim());
    } else {
      // IssuerSerialV2: the DER of an RFC 5035 IssuerSerial; its directory name in the RFC 2253 form
      IssuerSerial der = IssuerSerial.getInstance(new DomProperties(v2, sig_).base64());
      try {
        name = new X500Principal(der.getIssuer().getNames()[0].getName().toASN1Primitive().getEncoded()).getName();
      } catch (IOException e) {
        throw new IllegalArgumentException("Cannot read IssuerSerialV2", e);
      }
      serial = der.getSerial().getValue();
    }
    return new X509IssuerSerial() {
      public String getIssuerName() {
        return name;
      }

      public BigInteger getSerialNumber() {
        return serial;
      }

      public boolean isFeatureSupported(String feature) {
        return false;
      }
    };
  }

  @Override
  public DigestMethod getDigestMethod() {
    String algorithm = child(el_, "DigestMethod").getAttribute("Algorithm");
    return new DigestMethod() {
      public String getAlgorithm() {
        return algorithm;
      }

      public AlgorithmParameterSpec getParameterSpec() {
        return null;
      }

      public boolean isFeatureSupported(String feature) {
        return false;
      }
    };
  }

  @Override
  public byte[] getDigestValue() {
    return new DomProperties(child(el_, "DigestValue"), sig_).base64();
  }

  @Override
  public List<AllDataObjectsTimeStamp> getAllDataObjectsTimeStamps() {
    List<AllDataObjectsTimeStamp> result = new ArrayList<AllDataObjectsTimeStamp>();
    addStamps(result, "AllDataObjectsTimeStamp", AllDataObjectsTimeStampImpl::new);
    return result;
  }

  @Override
  public List<IndividualDataObjectsTimeStamp> getIndividualDataObjectsTimeStamps() {
    List<IndividualDataObjectsTimeStamp> result = new ArrayList<IndividualDataObjectsTimeStamp>();
    addStamps(result, "IndividualDataObjectsTimeStamp", IndividualDataObjectsTimeStampImpl::new);
    return result;
  }

  @Override
  public UnsignedSignatureProperties getUnsignedSignatureProperties() {
    return wrap("UnsignedSignatureProperties");
  }

  @Override
  public List<SignatureTimeStamp> getSignatureTimeStamps() {
    List<SignatureTimeStamp> result = new ArrayList<SignatureTimeStamp>();
    addStamps(result, "SignatureTimeStamp", SignatureTimeStampImpl::new);
    return result;
  }

  @Override
  public List<ArchiveTimeStamp> getArchiveTimeStamps() {
    List<ArchiveTimeStamp> result = new ArrayList<ArchiveTimeStamp>();
    addStamps(result, "ArchiveTimeStamp", ArchiveTimeStampImpl::new);
    return result;
  }

  @Override
  public List<XAdESTimeStamp> getRefsTimeStamps() {
    List<XAdESTimeStamp> result = new ArrayList<XAdESTimeStamp>();
    for (Element e : children(el_, "SigAndRefsTimeStamp", "RefsOnlyTimeStamp")) {
      try {
        result.add("SigAndRefsTimeStamp".equals(e.getLocalName()) ? new SigAndRefsTimeStampImpl(e, sig_)
            : new XAdESTimeStampImpl(e, sig_));
      } catch (TimeStampTokenException ex) {
        // a container without a readable token is left out
      }
    }
    return result;
  }

  @Override
  public CertificateValues getCertificateValues() {
    return wrap("CertificateValues");
  }

  @Override
  public RevocationValues getRevocationValues() {
    return wrap("RevocationValues");
  }

  @Override
  public TimeStampValidationData getTimestampValidationData(XAdESTimeStamp timeStamp) {
    Element ts = ((XAdESTimeStampImpl) timeStamp).getElement();
    for (Element e : children(el_, "TimeStampValidationData")) {
      if (!ts.getAttribute("Id").isEmpty() && e.getAttribute("URI").equals("#" + ts.getAttribute("Id"))) {
        return new DomProperties(e, sig_);
      }
    }
    Node next = ts.getNextSibling();
    while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
      next = next.getNextSibling();
    }
    return next != null && "TimeStampValidationData".equals(next.getLocalName())
        ? new DomProperties((Element) next, sig_) : null;
  }

  @Override
  public List getCertificates() {
    return list(el_, "EncapsulatedX509Certificate");
  }

  @Override
  public List getCRLValues() {
    return list(child(el_, "CRLValues"), "EncapsulatedCRLValue");
  }

  @Override
  public List getOCSPValues() {
    return list(child(el_, "OCSPValues"), "EncapsulatedOCSPValue");
  }

  @Override
  public X509Certificate getX509Certificate() {
    try {
      return new iaik.x509.X509Certificate(base64());
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException("Cannot read encapsulated certificate", e);
    }
  }

  @Override
  public X509CRL getCRL() {
    try {
      return new iaik.x509.X509CRL(base64());
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException("Cannot read encapsulated CRL", e);
    }
  }

  @Override
  public byte[] getOCSPResponse() {
    return base64();
  }
}
