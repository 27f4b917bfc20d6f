/*
 * Builds test material at run time: an RSA PKI with a root, a signer and a time-stamping
 * authority, RFC 3161 tokens, XAdES, CAdES and PAdES signatures, and configuration folders for the
 * validation library. A Pki is created first and passed to every builder. The option classes
 * Xades, Cades and Pades hold mutable fields whose defaults describe an ordinary signature, and
 * tests change single fields to provoke one failure each. Certificate and token serials, generated
 * Ids and folder names all come from one shared counter. use writes a configuration and installs
 * it for the whole process, and runHarness runs a test class in a separate JVM.
 */
package iaik;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.validation.ValidationFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Test fixtures made at test time: a small PKI, time-stamp tokens, XAdES signatures and configurations.
 */
public final class Fixtures {

  /**
   * Milliseconds in one day, used for validity periods and CRL dates.
   */
  public static final long DAY = 24L * 3600 * 1000;
  /**
   * Namespaces used by xadesElement and dsElement.
   */
  static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
  static final String DS = "http://www.w3.org/2000/09/xmldsig#";
  /**
   * Seeded with the clock and incremented atomically, so values stay distinct across threads
   * within a run.
   */
  private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

  private Fixtures() {
  }

  /** A root CA, a signer and a time-stamping authority. */
  public static final class Pki {
    /**
     * Keys are generated for each Pki instance, so every test gets its own unrelated PKI.
     */
    public final KeyPair rootKey = keyPair();
    public final KeyPair signerKey = keyPair();
    public final KeyPair tsaKey = keyPair();
    public final X509Certificate root;
    public final X509Certificate signer;
    public final X509Certificate tsa;

    /** @param signerNotAfter end of the signer certificate's validity */
    public Pki(Date signerNotAfter) {
      // Validity periods are relative to construction time: the root spans 3650 days on either
      // side of now, and the signer and TSA start 365 days back.
      Date now = new Date();
      root = cert("CN=Test Root,O=Test,C=AT", rootKey.getPublic(), "CN=Test Root,O=Test,C=AT", rootKey.getPrivate(),
          new Date(now.getTime() - 3650 * DAY), new Date(now.getTime() + 3650 * DAY), false);
      // The signer's end date is the caller's, so a past date gives an expired signer certificate.
      signer = cert("CN=Test Signer,O=Test,C=AT", signerKey.getPublic(), "CN=Test Root,O=Test,C=AT",
          rootKey.getPrivate(), new Date(now.getTime() - 365 * DAY), signerNotAfter, false);
      // Only the TSA certificate gets the time-stamping extended key usage.
      tsa = cert("CN=Test TSA,O=Test,C=AT", tsaKey.getPublic(), "CN=Test Root,O=Test,C=AT", rootKey.getPrivate(),
          new Date(now.getTime() - 365 * DAY), new Date(now.getTime() + 365 * DAY), true);
    }

    /** A PKI whose signer certificate is valid for another year. */
    public Pki() {
      this(new Date(System.currentTimeMillis() + 365 * DAY));
    }
  }

  /**
   * 2048-bit RSA; checked exceptions are wrapped so that field initializers can call this method.
   */
  static KeyPair keyPair() {
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(2048);
      return g.generateKeyPair();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static X509Certificate cert(String dn, PublicKey key, String issuer, PrivateKey issuerKey, Date from, Date to,
      boolean tsa) {
    try {
      X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer),
          BigInteger.valueOf(SERIAL.incrementAndGet()), from, to, new X500Name(dn), key);
      // The critical basic constraints mark a certificate as a CA only when the subject name
      // equals the issuer name, which holds for the root alone.
      b.addExtension(Extension.basicConstraints, true, new BasicConstraints(dn.equals(issuer)));
      if (tsa) {
        b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
      }
      return new JcaX509CertificateConverter().getCertificate(
          b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** A CRL of the root that revokes the given certificate at the given time; null: revokes nothing. */
  public static byte[] crl(Pki p, X509Certificate revoked, Date revocationDate) throws Exception {
    // thisUpdate lies one day back so the CRL is already in effect; no nextUpdate is set.
    X509v2CRLBuilder b = new X509v2CRLBuilder(X500Name.getInstance(p.root.getSubjectX500Principal().getEncoded()),
        new Date(System.currentTimeMillis() - DAY));
    // With a null certificate the CRL has no entries; otherwise it has one entry for the
    // certificate's serial with reason keyCompromise.
    if (revoked != null) {
      b.addCRLEntry(revoked.getSerialNumber(), revocationDate, CRLReason.keyCompromise);
    }
    return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(p.rootKey.getPrivate())).getEncoded();
  }

  /** An RFC 3161 token of the PKI's TSA over the data, made at the given time. */
  public static byte[] token(Pki p, byte[] data, Date time) throws Exception {
    // Tokens made through this entry always request the TSA certificate.
    return token(p, data, time, true);
  }

  /** An RFC 3161 token of the PKI's TSA over the data, made at the given time, with or without the TSA certificate. */
  static byte[] token(Pki p, byte[] data, Date time, boolean withCert) throws Exception {
    // The TSA signs with SHA256withRSA under the fixed policy identifier shown.
    TimeStampTokenGenerator g = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
        .build("SHA256withRSA", p.tsaKey.getPrivate(), p.tsa), new JcaDigestCalculatorProviderBuilder().build()
        .get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new ASN1ObjectIdentifier("1.2.3.4"));
    // The certificate is offered to the generator, but the token includes it only when the
    // request's certReq flag is set.
    g.addCertificates(new JcaCertStore(List.of(p.tsa)));
    // The data is hashed here, so callers pass the covered bytes themselves rather than a digest.
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
    TimeStampRequestGenerator request = new TimeStampRequestGenerator();
    request.setCertReq(withCert);
    // genTime is the given time rather than the clock, which lets tests date tokens in the past or
    // future; every token gets a fresh serial.
    return g.generate(request.generate(TSPAlgorithms.SHA256, hash),
        BigInteger.valueOf(SERIAL.incrementAndGet()), time).getEncoded();
  }

  /** What a XAdES signature made by {@link #xades} holds. */
  public static final class Xades {
    /**
     * The defaults are a signing time and time stamp of now, SHA-256 reference digests, a correct
     * certificate digest and the TSA certificate inside the token.
     */
    public Date signingTime = new Date();
    public String referenceDigest = DigestMethod.SHA256;
    public boolean certDigestOk = true;
    /** Time of the signature time stamp; null: none. */
    public Date timeStamp = new Date();
    /** The signature time stamp covers other bytes than the signature value. */
    public boolean timeStampOverOtherData;
    /** A CRL carried in RevocationValues; null: none. */
    public byte[] crl;
    /** SigningCertificateV2 with IssuerSerialV2 instead of SigningCertificate with IssuerSerial. */
    public boolean issuerSerialV2;
    /** Number of archive time stamps added last. */
    public int archiveTimeStamps;
    /** SigningCertificate lists the root's CertID after the signer's. */
    public boolean rootInSigningCertificate;
    /** The signature time stamp's token carries the TSA certificate. */
    public boolean tsaCertInToken = true;
    /** A TimeStampValidationData with only CertificateValues (the TSA certificate) follows the time stamp. */
    public boolean timeStampValidationData;
    /** A SigAndRefsTimeStamp and a RefsOnlyTimeStamp follow. */
    public boolean refsTimeStamps;
  }

  /** An enveloping XAdES signature of the signer over a ds:Object "data", made with the JDK. */
  public static Document xades(Pki p, Xades x) throws Exception {
    // Elements are created and looked up by namespace, which needs a namespace-aware builder.
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder().newDocument();
    XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", "XMLDSig");
    // The signed content is an element with no namespace inside the ds:Object whose Id is data.
    Element data = doc.createElementNS(null, "Data");
    data.setTextContent("Hello, signed world");
    // Built before signing so that its SignedProperties, Id sp, can be referenced and signed; the
    // xades and ds prefixes are declared on the element itself.
    Element qp = xadesElement(doc, "QualifyingProperties", null);
    qp.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xades", XADES);
    qp.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", DS);
    // Points to the Id sig that the signature receives when signed.
    qp.setAttribute("Target", "#sig");
    Element sp = xadesElement(doc, "SignedProperties", qp);
    sp.setAttribute("Id", "sp");
    Element ssp = xadesElement(doc, "SignedSignatureProperties", sp);
    // SigningTime is written in UTC as an XML dateTime; a null time leaves the element out.
    if (x.signingTime != null) {
      GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
      c.setTime(x.signingTime);
      xadesElement(doc, "SigningTime", ssp).setTextContent(DatatypeFactory.newInstance()
          .newXMLGregorianCalendar(c).toXMLFormat());
    }
    // SigningCertificateV2 pairs with IssuerSerialV2, and SigningCertificate with IssuerSerial;
    // with rootInSigningCertificate, the root's Cert follows the signer's.
    Element signingCert = xadesElement(doc, x.issuerSerialV2 ? "SigningCertificateV2" : "SigningCertificate", ssp);
    for (X509Certificate c : x.rootInSigningCertificate ? List.of(p.signer, p.root) : List.of(p.signer)) {
      Element cert = xadesElement(doc, "Cert", signingCert);
      Element digest = xadesElement(doc, "CertDigest", cert);
      dsElement(doc, "DigestMethod", digest).setAttribute("Algorithm", DigestMethod.SHA256);
      byte[] certHash = MessageDigest.getInstance("SHA-256").digest(c.getEncoded());
      // When certDigestOk is false, flips the lowest bit of the first digest byte, so the digest
      // keeps its length but no longer matches the certificate.
      certHash[0] ^= x.certDigestOk ? 0 : 1;
      dsElement(doc, "DigestValue", digest).setTextContent(Base64.getEncoder().encodeToString(certHash));
      if (x.issuerSerialV2) {
        xadesElement(doc, "IssuerSerialV2", cert).setTextContent(issuerSerialV2(c));
      } else {
        Element is = xadesElement(doc, "IssuerSerial", cert);
        // The issuer name uses the JDK's RFC 2253 form and the serial is written in decimal.
        dsElement(doc, "X509IssuerName", is).setTextContent(c.getIssuerX500Principal().getName());
        dsElement(doc, "X509SerialNumber", is).setTextContent(c.getSerialNumber().toString());
      }
    }

    // Both references, to the data object and to SignedProperties, use the configured digest
    // algorithm.
    DigestMethod dm = fac.newDigestMethod(x.referenceDigest, null);
    List<Reference> refs = List.of(fac.newReference("#data", dm),
        fac.newReference("#sp", dm, null, "http://uri.etsi.org/01903#SignedProperties", null));
    // Inclusive canonicalization and RSA-SHA256; the SignedInfo gets the Id si.
    SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
        (C14NMethodParameterSpec) null), fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
        null), refs, "si");
    KeyInfoFactory kif = fac.getKeyInfoFactory();
    // With the document itself as parent, the ds:Signature becomes the document element.
    DOMSignContext ctx = new DOMSignContext(p.signerKey.getPrivate(), doc);
    ctx.setDefaultNamespacePrefix("ds");
    // Registers Id on SignedProperties as an ID attribute so that #sp resolves during signing.
    ctx.setIdAttributeNS(sp, null, "Id");
    // KeyInfo holds only the signer certificate; the SignatureValue Id sigvalue is repeated in the
    // hand-built canonical form below.
    fac.newXMLSignature(si, kif.newKeyInfo(List.of(kif.newX509Data(List.of(p.signer))), "ki"),
        List.of(fac.newXMLObject(List.of(new DOMStructure(data)), "data", null, null),
            fac.newXMLObject(List.of(new DOMStructure(qp)), null, null, null)), "sig", "sigvalue").sign(ctx);

    // Unsigned properties are added after signing, because they lie outside the signed content.
    Element usp = xadesElement(doc, "UnsignedSignatureProperties", xadesElement(doc, "UnsignedProperties", qp));
    if (x.timeStamp != null) {
      // Builds the inclusive canonical form of SignatureValue by hand, with the ds declaration and
      // the Id attribute, escaping carriage returns as character references as canonical XML
      // requires.
      Element sv = (Element) doc.getElementsByTagNameNS(DS, "SignatureValue").item(0);
      String c14n = "<ds:SignatureValue xmlns:ds=\"" + DS + "\" Id=\"sigvalue\">" + sv.getTextContent().replace("\r", "&#xD;")
          + "</ds:SignatureValue>";
      // With timeStampOverOtherData the covered bytes start with "other", so the token's imprint
      // no longer matches the SignatureValue.
      byte[] covered = (x.timeStampOverOtherData ? "other" + c14n : c14n).getBytes("UTF-8");
      Element ts = xadesElement(doc, "SignatureTimeStamp", usp);
      ts.setAttribute("Id", "ts1");
      xadesElement(doc, "EncapsulatedTimeStamp", ts).setTextContent(
          Base64.getEncoder().encodeToString(token(p, covered, x.timeStamp, x.tsaCertInToken)));
      if (x.timeStampValidationData) {
        // TimeStampValidationData lives in the XAdES 1.4.1 namespace, so it is created directly
        // with a xadesv141 prefix instead of through xadesElement.
        Element tsvd = doc.createElementNS("http://uri.etsi.org/01903/v1.4.1#", "xadesv141:TimeStampValidationData");
        usp.appendChild(tsvd);
        xadesElement(doc, "EncapsulatedX509Certificate", xadesElement(doc, "CertificateValues", tsvd))
            .setTextContent(Base64.getEncoder().encodeToString(p.tsa.getEncoded()));
      }
    }
    // Each of these tokens covers only the UTF-8 bytes of its element name and is dated now.
    for (String name : x.refsTimeStamps ? new String[] {"SigAndRefsTimeStamp", "RefsOnlyTimeStamp"} : new String[0]) {
      xadesElement(doc, "EncapsulatedTimeStamp", xadesElement(doc, name, usp)).setTextContent(
          Base64.getEncoder().encodeToString(token(p, name.getBytes("UTF-8"), new Date())));
    }
    // Revocation values come after the time stamps, inside the unsigned properties that later
    // archive time stamps cover.
    if (x.crl != null) {
      xadesElement(doc, "EncapsulatedCRLValue", xadesElement(doc, "CRLValues",
          xadesElement(doc, "RevocationValues", usp))).setTextContent(Base64.getEncoder().encodeToString(x.crl));
    }
    // Each archive time stamp also covers the ones added before it, because the unsigned
    // properties are read again after every append.
    for (int i = 0; i < x.archiveTimeStamps; i++) {
      // XAdES 1.3.2: the referenced data, SignedInfo, SignatureValue, KeyInfo, then the unsigned
      // signature properties before this time stamp
      ByteArrayOutputStream covered = new ByteArrayOutputStream();
      // The * lookup takes the first element of each name; the first Object is the data object,
      // since it is listed before the qualifying properties.
      for (String name : new String[] {"Object", "SignedProperties", "SignedInfo", "SignatureValue", "KeyInfo"}) {
        covered.write(c14n(fac, ctx, (Element) doc.getElementsByTagNameNS("*", name).item(0)));
      }
      // Every child of the unsigned properties so far, in document order; each child is an element
      // created above.
      for (int j = 0; j < usp.getChildNodes().getLength(); j++) {
        covered.write(c14n(fac, ctx, (Element) usp.getChildNodes().item(j)));
      }
      xadesElement(doc, "EncapsulatedTimeStamp", xadesElement(doc, "ArchiveTimeStamp", usp)).setTextContent(
          Base64.getEncoder().encodeToString(token(p, covered.toByteArray(), new Date())));
    }
    return doc;
  }

  /** The base64 DER of the RFC 5035 IssuerSerial of a certificate, as IssuerSerialV2 holds it. */
  public static String issuerSerialV2(X509Certificate c) throws Exception {
    // The GeneralNames holds the issuer as a single directoryName.
    return Base64.getEncoder().encodeToString(new IssuerSerial(new GeneralNames(new GeneralName(
        X500Name.getInstance(c.getIssuerX500Principal().getEncoded()))), c.getSerialNumber()).getEncoded());
  }

  /** A same-document reference by its URI attribute. */
  private static final class SameDocumentReference implements URIReference, DOMURIReference {
    private final Attr uri_;

    SameDocumentReference(Attr uri) {
      uri_ = uri;
    }

    public String getURI() {
      return uri_.getValue();
    }

    /**
     * No type is given; dereferencing needs only the URI and its attribute node.
     */
    public String getType() {
      return null;
    }

    /**
     * The URI attribute is owned by the document of the element, which ties the reference to that
     * document.
     */
    public Node getHere() {
      return uri_;
    }
  }

  /** The inclusive canonical form of an element, dereferenced by its Id as a same-document reference is. */
  private static byte[] c14n(XMLSignatureFactory fac, DOMSignContext ctx, Element e) throws Exception {
    // An element without an Id gets "id" plus the next counter value; the Id stays in the
    // document, so later archive time stamps canonicalize it with that attribute.
    if (e.getAttribute("Id").isEmpty()) {
      e.setAttribute("Id", "id" + SERIAL.incrementAndGet());
    }
    // Registers the attribute as an ID so that the dereferencer can resolve #Id.
    ctx.setIdAttributeNS(e, null, "Id");
    Attr uri = e.getOwnerDocument().createAttributeNS(null, "URI");
    uri.setValue("#" + e.getAttribute("Id"));
    // A bare-name reference yields the element's subtree without comments, which is then
    // inclusively canonicalized into bytes.
    Data data = fac.getURIDereferencer().dereference(new SameDocumentReference(uri), ctx);
    return ((OctetStreamData) fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
        (C14NMethodParameterSpec) null).transform(data, ctx)).getOctetStream().readAllBytes();
  }

  /** What a CAdES signature made by {@link #cades} holds. */
  public static final class Cades {
    /**
     * The defaults are a signing time of now and no time stamps or archive stamp.
     */
    public Date signingTime = new Date();
    /** Time of the signature time stamp; null: none. */
    public Date timeStamp;
    /** The signature time stamp covers other bytes than the signature value. */
    public boolean timeStampOverOtherData;
    /** Add an archive-time-stamp-v3 with its ATSHashIndex. */
    public boolean archiveTimeStamp;
    /** The attribute type of the ATSHashIndex. */
    public String atsHashIndexOid = "0.4.0.1733.2.5";
    /** Time of a content time stamp, a signed attribute; null: none. */
    public Date contentTimeStamp;
  }

  /** An attached CAdES signature with signing-certificate-v2 and signing time, made with Bouncy Castle. */
  public static byte[] cades(Pki p, byte[] content, Cades c) throws Exception {
    // Attached, so the content is encapsulated, unlike in the PAdES signature.
    CMSSignedData sd = cms(p, content, c.signingTime, c.contentTimeStamp, true);
    // The generator has one signer, so the first SignerInformation is that signer.
    SignerInformation si = sd.getSignerInfos().iterator().next();
    ASN1EncodableVector unsigned = new ASN1EncodableVector();
    if (c.timeStamp != null) {
      // The signature time stamp covers the signature value octets, or "other" when
      // timeStampOverOtherData is set.
      byte[] covered = c.timeStampOverOtherData ? "other".getBytes("UTF-8") : si.getSignature();
      unsigned.add(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
          new DERSet(ASN1Primitive.fromByteArray(token(p, covered, c.timeStamp)))));
    }
    if (c.archiveTimeStamp) {
      // ATSHashIndex with the default hash algorithm and empty certificate, CRL and attribute indexes
      ASN1Sequence index = new DERSequence(new ASN1Encodable[] {new DERSequence(), new DERSequence(),
          new DERSequence()});
      org.bouncycastle.asn1.cms.SignerInfo info = si.toASN1Structure();
      ByteArrayOutputStream input = new ByteArrayOutputStream();
      // The imprint input is the content type OID, then the SHA-256 of the content, then the DER
      // of each SignerInfo field before the unsigned attributes, and finally the index.
      input.write(new ASN1ObjectIdentifier(sd.getSignedContentTypeOID()).getEncoded());
      input.write(MessageDigest.getInstance("SHA-256").digest(content));
      // The signed attributes are wrapped in implicit tag [0], as they appear inside a SignerInfo.
      for (ASN1Encodable field : new ASN1Encodable[] {info.getVersion(), info.getSID(), info.getDigestAlgorithm(),
          new DERTaggedObject(false, 0, info.getAuthenticatedAttributes()), info.getDigestEncryptionAlgorithm(),
          info.getEncryptedDigest(), index}) {
        input.write(field.toASN1Primitive().getEncoded(ASN1Encoding.DER));
      }
      // The token is parsed back so that the index can be attached to the token's own signer under
      // atsHashIndexOid, which a test can change.
      CMSSignedData tst = new CMSSignedData(token(p, input.toByteArray(), new Date()));
      SignerInformation tstSigner = SignerInformation.replaceUnsignedAttributes(tst.getSignerInfos().iterator()
          .next(), new AttributeTable(new Attribute(new ASN1ObjectIdentifier(c.atsHashIndexOid), new DERSet(index))));
      tst = CMSSignedData.replaceSigners(tst, new SignerInformationStore(tstSigner));
      // The token, now carrying the index, becomes an unsigned attribute of the signature's
      // signer.
      unsigned.add(new Attribute(new ASN1ObjectIdentifier("0.4.0.1733.2.4"),
          new DERSet(tst.toASN1Structure())));
    }
    // When no stamp is requested, the vector is empty and the signer gets an empty unsigned
    // attribute table.
    si = SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(unsigned));
    return CMSSignedData.replaceSigners(sd, new SignerInformationStore(si)).getEncoded();
  }

  /** The same SignedData with other encapsulated content. */
  public static byte[] replaceContent(byte[] cms, byte[] content) throws Exception {
    // Keeps digest algorithms, certificates, CRLs and signer infos, so the signed message digest
    // still refers to the old content.
    SignedData sd = SignedData.getInstance(ContentInfo.getInstance(cms).getContent());
    return new ContentInfo(CMSObjectIdentifiers.signedData, new SignedData(sd.getDigestAlgorithms(),
        new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(content)), sd.getCertificates(), sd.getCRLs(),
        sd.getSignerInfos())).getEncoded();
  }

  /** What a PAdES document made by {@link #pades} holds. */
  public static final class Pades {
    /** Time of a document time stamp; null: none. */
    public Date documentTimeStamp;
    /** The document time stamp covers other bytes than the document. */
    public boolean documentTimeStampOverOtherData;
    /** A CRL in the DSS dictionary; null: none. */
    public byte[] dssCrl;
  }

  /** A one-page PDF with an ETSI.CAdES.detached signature, made with PDFBox and Bouncy Castle. */
  public static byte[] pades(Pki p, Pades x) throws Exception {
    // A blank one-page PDF is saved first so that signing can be an incremental update of it.
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    try (PDDocument doc = new PDDocument()) {
      doc.addPage(new PDPage());
      doc.save(plain);
    }
    // Detached CMS without a signing-time attribute; the signature dictionary carries the date
    // instead.
    byte[] pdf = sign(plain.toByteArray(), PDSignature.SUBFILTER_ETSI_CADES_DETACHED, null,
        content -> cms(p, content, null, null, false).getEncoded());
    // Without a document time stamp the PDF has one signature; otherwise a second incremental
    // update adds the time stamp, plus the DSS when dssCrl is set.
    if (x.documentTimeStamp == null) {
      return pdf;
    }
    return sign(pdf, COSName.getPDFName("ETSI.RFC3161"), x.dssCrl, content -> token(p,
        x.documentTimeStampOverOtherData ? "other".getBytes("UTF-8") : content, x.documentTimeStamp));
  }

  /**
   * Lets the lambdas throw any exception; the wrapper below rethrows it as an IOException.
   */
  private interface Signer {
    byte[] sign(byte[] content) throws Exception;
  }

  private static byte[] sign(byte[] pdf, COSName subFilter, byte[] dssCrl, Signer signer) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (PDDocument doc = Loader.loadPDF(pdf)) {
      // The DSS, with a single CRL stream, goes into the catalog, which is flagged so that the
      // incremental save writes it.
      if (dssCrl != null) {
        COSStream crl = doc.getDocument().createCOSStream();
        try (java.io.OutputStream o = crl.createOutputStream()) {
          o.write(dssCrl);
        }
        COSArray crls = new COSArray();
        crls.add(crl);
        COSDictionary dss = new COSDictionary();
        dss.setItem(COSName.CRLS, crls);
        doc.getDocumentCatalog().getCOSObject().setItem(COSName.DSS, dss);
        doc.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
      }
      PDSignature sig = new PDSignature();
      sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
      sig.setSubFilter(subFilter);
      // Any sub-filter other than ETSI.CAdES.detached yields a DocTimeStamp dictionary without a
      // signing date.
      if (!PDSignature.SUBFILTER_ETSI_CADES_DETACHED.equals(subFilter)) {
        sig.setType(COSName.DOC_TIME_STAMP);
      } else {
        sig.setSignDate(java.util.Calendar.getInstance());
      }
      // PDFBox passes the bytes of the signed byte ranges, and the returned bytes fill the
      // Contents placeholder.
      doc.addSignature(sig, content -> {
        try {
          return signer.sign(content.readAllBytes());
        } catch (Exception e) {
          throw new java.io.IOException(e);
        }
      });
      // Appends a new revision to the loaded bytes, keeping the earlier revisions and their
      // signatures.
      doc.saveIncremental(out);
    }
    return out.toByteArray();
  }

  /** A CMS signature of the signer with signing-certificate-v2 and, if given, signing time and content time stamp. */
  private static CMSSignedData cms(Pki p, byte[] content, Date signingTime, Date contentTimeStamp, boolean attached)
      throws Exception {
    ASN1EncodableVector signed = new ASN1EncodableVector();
    if (signingTime != null) {
      signed.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
    }
    if (contentTimeStamp != null) {
      // The content time stamp covers the content itself, which token hashes.
      signed.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_contentTimestamp,
          new DERSet(ASN1Primitive.fromByteArray(token(p, content, contentTimeStamp)))));
    }
    // One ESSCertIDv2 holding the SHA-256 of the signer certificate, with no issuer serial.
    signed.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(
        new ESSCertIDv2[] {new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(p.signer.getEncoded()))}))));
    CMSSignedDataGenerator g = new CMSSignedDataGenerator();
    g.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setSignedAttributeGenerator(
        new AttributeTable(signed)).build("SHA256withRSA", p.signerKey.getPrivate(), p.signer));
    // Only the signer certificate is embedded; the root has to come from the trust store.
    g.addCertificates(new JcaCertStore(List.of(p.signer)));
    return g.generate(new CMSProcessableByteArray(content), attached);
  }

  /**
   * A null parent leaves the element detached, as it is for QualifyingProperties.
   */
  private static Element xadesElement(Document doc, String name, Element parent) {
    Element e = doc.createElementNS(XADES, "xades:" + name);
    if (parent != null) {
      parent.appendChild(e);
    }
    return e;
  }

  private static Element dsElement(Document doc, String name, Element parent) {
    Element e = doc.createElementNS(DS, "ds:" + name);
    parent.appendChild(e);
    return e;
  }

  /** Writes a document without adding whitespace. */
  public static File write(Document doc, File file) throws Exception {
    // A default transformer adds no indentation, so whitespace inside signed elements stays as it
    // was created.
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
    return file;
  }

  /**
   * Writes a configuration in a folder: the project's schema, a trust store holding the given
   * certificates and a policy.
   */
  public static File config(File dir, String hashConstraints, X509Certificate... trusted) throws Exception {
    // Each trusted certificate is written as a DER file named by its serial number.
    File store = new File(dir, "trusted");
    store.mkdirs();
    for (X509Certificate c : trusted) {
      Files.write(new File(store, c.getSerialNumber() + ".der").toPath(), c.getEncoded());
    }
    File f = new File(dir, "svaconfig.properties");
    // The schema path is absolute with forward slashes; the trust store lies relative to
    // base.path, tst.coherence.tolerance is 60, and the hash constraints are written as given.
    Files.writeString(f.toPath(), "xml.schema.location=" + new File("schema/xades.xsd").getAbsolutePath()
        .replace('\\', '/') + "\nbase.path=.\ntruststore.location=trusted\ntst.coherence.tolerance=60\n"
        + "hash.algorithm.constraints=" + hashConstraints + "\n");
    return f;
  }

  /** Writes a configuration in a new folder below the given one and makes it the current one. */
  public static File use(File dir, String hashConstraints, X509Certificate... trusted) throws Exception {
    // A new numbered folder for each call keeps the configurations of different tests apart.
    File config = config(new File(dir, "config" + SERIAL.incrementAndGet()), hashConstraints, trusted);
    // Replaces the policy and library configuration process-wide, so later
    // ValidationFactory.getValidation calls use them.
    ConfigurationAdapter.instance().overrideFilePolicy(new PolicyConfiguration(config));
    ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(config));
    return config;
  }

  /** Runs a harness class with JUnitCore in a new JVM started in the given folder; returns its output. */
  public static String runHarness(File dir, String harness, String... properties) throws Exception {
    // Uses the running JVM's java binary and class path; the properties go before the main class,
    // so they act as JVM options.
    List<String> cmd = new java.util.ArrayList<String>(List.of(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path")));
    cmd.addAll(List.of(properties));
    cmd.addAll(List.of("org.junit.runner.JUnitCore", harness));
    // Standard error is merged into the output, which is read to the end before waitFor so that
    // the child is not left blocked on a full pipe.
    Process process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
    // The exit code comes first, for example "exit 0", followed by the harness output.
    return "exit " + process.waitFor() + "\n" + out;
  }
}
