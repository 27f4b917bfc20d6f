package iaik.ades.xades;

import iaik.ades.AdESForm;
import iaik.ades.AdESSignature;
import iaik.ades.AdESSignatureType;
import iaik.ades.BaseLineProfile;
import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;
import iaik.ades.xades.util.URIUtil;
import iaik.asn1.structures.AlgorithmID;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignatureUnmarshallingException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.impl.dom.properties.AllDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IndividualDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Wraps a XAdES signature and its validation context.
 */
public class XAdESSignatureWrapper implements AdESSignature {

  private URIDereferencer uriDereferencer = null;
  protected XMLSignatureContext xmlsignaturecontext = null;
  private XAdESCertificateValidationData xadesCertificateValidationData = null;
  private TimeStamps xadesTimestamps = null;
  private X509Certificate signerCert = null;
  private AlgorithmID signatureAlgorithm = null;
  private Date signingTime = null;
  private boolean additionalManifestChecks_ = false;

  /**
   * Parses the input XAdES signature and validates it against the XAdES signature schema.
   * It also creates a XAdES Certificate data validation object based on the supplied signature.
   * @param stream the signature document
   * @param urideref optional URI dereferencer, may be null
   * @throws FileNotFoundException if the schema file cannot be found
   * @throws SignatureUnmarshallingException if the signature cannot be parsed
   */
  public XAdESSignatureWrapper(InputStream stream, URIDereferencer urideref) throws FileNotFoundException,
    SignatureUnmarshallingException {

    //Get Xades Signature schema file
    File f = new File(ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.XML_SCHEMA_LOCATION));
    // Printed on every construction, before the file's existence is checked.
    System.out.println("schema file: " + f.getPath());

    if (f == null || !f.exists()) {
      //cannot find schema file
      throw new FileNotFoundException("XML schema file not found");
    }

    // Instantiate the document to be validated
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    dbf.setIgnoringElementContentWhitespace(true);
    // Entity references stay as nodes, so the parsed tree keeps the input's structure.
    dbf.setExpandEntityReferences(false);
    // Validation runs against the schema file found above, which was required to exist.
    dbf.setValidating(true);
    dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                     "http://www.w3.org/2001/XMLSchema");
    dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", f);
    // Schema-normalized values are not written back into the DOM, so signed text stays as it
    // appeared in the input.
    dbf.setAttribute("http://apache.org/xml/features/validation/schema/normalized-value", Boolean.FALSE);

    Document doc = null;
    try {
      // do not resolve external entities of the input document
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.parse(new BufferedInputStream(stream));
    }
    catch (Exception e) {
      // Any builder setup or parse failure becomes this exception, and the cause is not kept.
      throw new SignatureUnmarshallingException();
    }

    NodeList nl =
      doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
    // Only documents with at least one XML-DSig Signature element go on.
    if (nl.getLength() == 0) {
      throw new SignatureUnmarshallingException("Cannot find Signature element inX509Certificate the supplied file.");
    }

    // setup XSec provider
    Provider provider = new XSecProvider();
    // addProvider returns -1 and does nothing if a provider of the same name is already installed,
    // so building more wrappers does not stack copies.
    Security.addProvider(provider);
    // move an already registered XMLDSig provider behind the XSec provider
    Provider otherXMLDsigProvider = Security.getProvider("XMLDSig");
    // A provider registered as "XMLDSig" is removed and added again at the end of the list, behind
    // XSec, so lookups that give no provider find XSec first.
    if (otherXMLDsigProvider != null) {
      Security.removeProvider(otherXMLDsigProvider.getName());
      Security.addProvider(otherXMLDsigProvider);
    }

    // The factory is bound to the XSec instance directly, so the provider order does not affect
    // this factory.
    XMLSignatureFactory sfac = XMLSignatureFactory.getInstance("DOM", provider);

    // Only the first Signature element in document order is validated; any others are ignored.
    DOMValidateContext valContext = new DOMValidateContext(new KeySelectorImpl(), nl.item(0));
    // With no dereferencer given, the context keeps its default and the field stays null.
    if (urideref != null) {
      valContext.setURIDereferencer(urideref);
      uriDereferencer = urideref;
    }

    // Dereferenced reference data is kept after validation, so referenced content can be inspected
    // afterwards.
    valContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);

    // set base URI
    try {
      // If the base path cannot be turned into a URI, no base URI is set and relative references
      // resolve without one.
      URI uri = URIUtil.file2AbsoluteURI(new File(ConfigurationAdapter.instance().
        getLibraryPath(LibraryConfiguration.BASE_PATH)));
      valContext.setBaseURI(uri.toString());
    }
    catch (org.apache.xerces.util.URI.MalformedURIException ignored) {
    }
    catch (URIException ignored) {
    }
    catch (URISyntaxException ignored) {
    }
    XAdESSignature sig = null;
    try {
      // The cast assumes the XSec factory always returns its XAdES signature type.
      sig = (XAdESSignature) sfac.unmarshalXMLSignature(valContext);
    }
    catch (MarshalException ex) {
      throw new SignatureUnmarshallingException(ex.
        getMessage());
    }

    //set the xml signature context of the document
    xmlsignaturecontext = new XMLSignatureContext(doc, sig, valContext);

    // load certificate validation data
    xadesCertificateValidationData = new XAdESCertificateValidationData(sig);
    // load signer certificate
    signerCert = XAdESUtil.loadCertFromKeyInfo(sig.getKeyInfo());
    // get certificate signature algorithm OID
    signatureAlgorithm = signerCert.getSignatureAlgorithm();

    //load timestamps
    xadesTimestamps = new XAdESTStamps(sig);

    // get signing time.
    try {
      // A missing link anywhere in this chain (no qualifying, signed or signature properties, or
      // no SigningTime) gives a null signing time.
      signingTime = sig.getQualifyingProperties().getSignedProperties().
        getSignedSignatureProperties().getSigningTime().getDate();
    }
    catch (NullPointerException npe) {
      //no signingtime present
      signingTime = null;
    }
  }

  /**
   * Constructor based on an already unmarshalled Xades signature.
   * @param signature the unmarshalled signature
   * @param valContext the validation context
   * @param doc the document containing the signature
   */
  public XAdESSignatureWrapper(XAdESSignature signature, DOMValidateContext valContext,
                               Document doc) {
    //create a xml signature context by document and xades signature
    xmlsignaturecontext = new XMLSignatureContext(doc, signature, valContext);
    // load certificate validation data
    xadesCertificateValidationData = new XAdESCertificateValidationData(signature);
    // load signer certificate
    signerCert = XAdESUtil.loadCertFromKeyInfo(signature.getKeyInfo());
    // get certificate signature algorithm OID
    signatureAlgorithm = signerCert.getSignatureAlgorithm();
    //load timestamps
    xadesTimestamps = new XAdESTStamps(signature);

    // get signing time.
    try {
      // Same rule as the stream constructor: any missing element in the chain leaves signingTime
      // null.
      signingTime = signature.getQualifyingProperties().
        getSignedProperties().getSignedSignatureProperties().
        getSigningTime().getDate();
    }
    catch (NullPointerException npe) {
      //no signingtime present
      signingTime = null;
    }

  }

  /**
   * Constructor based on an already unmarshalled Xades signature.
   * @param signature the unmarshalled signature
   * @param valContext the validation context
   * @param doc the document containing the signature
   * @param manifestCheck whether manifest references are checked as well
   */
  public XAdESSignatureWrapper(XAdESSignature signature, DOMValidateContext valContext,
                               Document doc, boolean manifestCheck) {
    // The manifest flag is set after the delegated constructor; every other constructor leaves it
    // false.
    this(signature, valContext, doc);
    additionalManifestChecks_ = manifestCheck;
  }

  /**
   * Validates Signature consistence.
   * @throws NoCertDigestIncludedException
   * @throws NoSignerCertFoundException
   * @throws DigestVerificationFailedException
   * @throws IssuerSerialNotMatchingException
   * @throws NoIssuerSerialFoundException
   */
  public void doSignatureConsistencyValidation() throws
    NoCertDigestIncludedException,
    NoSignerCertFoundException, DigestVerificationFailedException,
    IssuerSerialNotMatchingException, NoIssuerSerialFoundException {
    //check cert digest
    checkCertificateDigest();
    //checkIssuerSerialKeyInfo
    checkIssuerSerial();
  }

  /**
   * Whole-signature validation runs first, then SignatureValue alone, so an integrity failure of
   * signed objects can be told apart from a bad signature value.
   */
  public void doCryptographicVerification() throws NoSignedObjectFoundException,
    ObjectIntegrityCheckFailedException, SignatureNotVerifiedException {
    XAdESSignature signature = xmlsignaturecontext.getXAdESSignature();
    try {
      // Signature.validate(..) method verifies all references within this signature,
      // including Reference that points to the SignatureValue element. Therefore
      // the two possible exceptions indicate that some referenced object integrity
      // is violated, or that the SignatureValue was forged.
      if (!signature.validate(xmlsignaturecontext.getValContext())) {
        // validate just SignatureValue
        if (signature.getSignatureValue().validate(xmlsignaturecontext.getValContext())) {
          // the signature was not forged, therefore it is same as when signed, but
          // at least one of the referenced objects is different.
          throw new ObjectIntegrityCheckFailedException(
            "Integrity check of signed data objects failed.");
        }
        else {
          // the signature was forged
          throw new SignatureNotVerifiedException("Signature does not verify");
        }
      }

      // Manifest references are checked only after core validation has passed and only when the
      // flag is set. The first reference that fails ends the check.
      if (additionalManifestChecks_) {
        //Additional Manifest validation
        List objectList = signature.getObjects();
        if (objectList != null && (!objectList.isEmpty())) {
          Iterator objectIterator = objectList.iterator();
          while (objectIterator.hasNext()) {
            XMLObject xmlObject = (XMLObject) objectIterator.next();
            List content = xmlObject.getContent();
            Iterator contentIt = content.iterator();
            while (contentIt.hasNext()) {
              XMLStructure xmlStructure = (XMLStructure) contentIt.next();
              if (xmlStructure instanceof Manifest) {
                Manifest manifest = (Manifest) xmlStructure;
                List manifestReferences = manifest.getReferences();
                Iterator manifestRefIt = manifestReferences.iterator();
                while (manifestRefIt.hasNext()) {
                  Reference manifestRef = (Reference) manifestRefIt.next();
                  if (manifestRef.validate(xmlsignaturecontext.getValContext())) {
                    continue;
                  }
                  //one reference did not verify
                  throw new SignatureNotVerifiedException("Manifest does not verify");
                }
              }
            }
          }
        }
      }
    }
    catch (XMLSignatureException e) {
      // A reference that cannot be dereferenced is reported as a missing signed object. Any other
      // validation error counts as a signature that does not verify.
      if (e.getCause() instanceof URIReferenceException) {
        throw new NoSignedObjectFoundException(
          "Could not find one or more signed objects");
      }
      else {
        throw new SignatureNotVerifiedException("Signature does not verify");
      }
    }
  }

  /**
   * Checks the DO hashes of an Timestamp Token that is associated with this XAdES signature.
   * The ts object is a XAdESTimeStamp object wrapped inside a iaik.ades.TimeStamp object.
   * @param ts the time-stamp to check
   * @return true if the hashes are valid
   */
  public boolean doTimeStampHashValidation(TimeStamp ts) {
    DOMValidateContext domvc = xmlsignaturecontext.
      getValContext();

    // The cast is outside the try, so a wrapped object that is not an XAdESTimeStamp throws
    // ClassCastException instead of returning false.
    XAdESTimeStamp st = (XAdESTimeStamp) ts.getTimeStamp();
    boolean valid = false;
    try {
      // Any exception during validation leaves valid false.
      valid = st.validate(domvc);
    }
    catch (Exception e) {
      //validation failed, treated as invalid
    }

    return valid;
  }

  /**
   * Validates only the Signature of an Timestamp Token. The property signingcertificate
   * of the timestamp token is not considered. A X509 Signing certificate is needed, which
   * is provided by the ts object as an iaik.x509.X509Certificate object.
   * The ts object is a XAdESTimeStamp object wrapped inside a iaik.ades.TimeStamp object.
   * @param ts the time-stamp to check
   * @return true if the signature is valid
   */
  public boolean doTimeStampSignatureValidation(TimeStamp ts) {

    X509Certificate cert = ts.getSignatureCertificate();
    // This cast also sits outside the try. A null certificate fails inside the try and returns
    // false.
    XAdESTimeStamp stamp = (XAdESTimeStamp) ts.getTimeStamp();
    boolean valid = false;
    try {
      valid = stamp.getTimeStampToken().validateSignature(cert);
    }
    catch (Exception e) {
      //signer cert and sigalg null or missing
    }

    return valid;
  }

  /**
   * Validates a timestamps time according to the TST coherence tolerance of the policy.
   * @param ts The timestamp to compare
   * @return Returns valid or not (indepent of a successful signature or hash check)
   */
  public boolean doTimeStampCoherenceValidation(TimeStamp ts) {
    // The policy value is in seconds and is converted to milliseconds. Example: 10 gives 10000. A
    // time 12 s after the TST fails; exactly 10 s after passes, because the test is strictly
    // greater.
    int tolerance = ConfigurationAdapter.instance().
      getInt(PolicyConfiguration.TST_COHERENCE_TOLERANCE) * 1000; //value is in seconds

    //checks the signing time, then the AllDataObjects and IndividualDataObjects time-stamps.
    //a time that is missing is skipped, so the check succeeds by default.

    Date tstTime = ts.getSigningTime();
    if (tstTime == null) {
      //no time of the TST to compare with
      return true;
    }

    //check if SigningTime is present
    if (signingTime != null && (signingTime.getTime() - tstTime.getTime()) > tolerance) {
      //Fail. signing time is later than the TST plus tolerance
      return false;
    }

    XAdESTStamps xts = (XAdESTStamps) xadesTimestamps;
    if (xts == null) {
      return true;
    }

    Set<TimeStamp> adots = xts.getAllDataObjectsTimeStamps();
    if (adots != null) {
      for (TimeStamp a : adots) {
        if (a == null) {
          continue;
        }
        // The cast assumes this set holds only AllDataObjectsTimeStamp objects.
        AllDataObjectsTimeStamp allDataObjectTimeStamp = (AllDataObjectsTimeStamp) a.
          getTimeStamp();
        if (allDataObjectTimeStamp == null) {
          continue;
        }
        TimeStampToken t = allDataObjectTimeStamp.getTimeStampToken();
        if (t == null || t.getTime() == null) {
          //no ADO TS time found
          continue;
        }
        if ( (t.getTime().getTime() - tstTime.getTime()) > tolerance) {
          //Fail. data object time-stamp is later than the TST plus tolerance
          return false;
        }
      }
    }

    Set<TimeStamp> idots = xts.getIndividualDataObjectsTimeStamps();
    if (idots != null) {
      for (TimeStamp i : idots) {
        if (i == null) {
          continue;
        }
        // The cast assumes this set holds only IndividualDataObjectsTimeStamp objects.
        IndividualDataObjectsTimeStamp individualDataObjectsTimeStamp = (
          IndividualDataObjectsTimeStamp) i.getTimeStamp();
        if (individualDataObjectsTimeStamp == null) {
          continue;
        }
        TimeStampToken t = individualDataObjectsTimeStamp.getTimeStampToken();
        if (t == null || t.getTime() == null) {
          //no IDO TS time found
          continue;
        }
        if ( (t.getTime().getTime() - tstTime.getTime()) > tolerance) {
          //Fail. data object time-stamp is later than the TST plus tolerance
          return false;
        }
      }
    }

    return true; //time test not failed, coherent timestamp
  }

  /**
   * Checks whether a digest algorithm of the signature references contains the given key.
   * @param key String of an algorithm. Does NOT have to be the complete algorithm-identifier.
   * @return false if a digest algorithm contains the key, true otherwise.
   */
  public boolean doHashingAlgorithmConstraintCheck(String key) {
    // Returns true when no reference or manifest digest algorithm matches, including when there
    // are no references at all.
    List<Reference> refs = getXMLSigcontext().getXAdESSignature().getSignedInfo().getReferences();

    for (Reference ref : refs) {
      //compare against the lowercased algorithm identifier
      if (ref.getDigestMethod().getAlgorithm().toLowerCase().contains(key)) {
        return false;
      }

      // Manifest references are scanned inside the loop over SignedInfo references, so they are
      // only reached when at least one SignedInfo reference exists.
      if (additionalManifestChecks_) {
        //Additional Manifest validation
        List objectList = xmlsignaturecontext.getXAdESSignature().getObjects();
        if (objectList != null && (!objectList.isEmpty())) {
          Iterator objectIterator = objectList.iterator();
          while (objectIterator.hasNext()) {
            XMLObject xmlObject = (XMLObject) objectIterator.next();
            List content = xmlObject.getContent();
            Iterator contentIt = content.iterator();
            while (contentIt.hasNext()) {
              XMLStructure xmlStructure = (XMLStructure) contentIt.next();
              if (xmlStructure instanceof Manifest) {
                Manifest manifest = (Manifest) xmlStructure;
                List manifestReferences = manifest.getReferences();
                Iterator manifestRefIt = manifestReferences.iterator();
                while (manifestRefIt.hasNext()) {
                  Reference manifestRef = (Reference) manifestRefIt.next();
                  //check manifest references for hashalgorithm
                  if (manifestRef.getDigestMethod().getAlgorithm().toLowerCase().contains(key)) {
                    return false;
                  }
                }
              }
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Gives the date of the oldest signed timestamp.
   * @return Returs a date object of the oldest timestamps. If no timestamp found a null object is returned.
   */
  public Date getOldestSignedTimeStamp() {
    Date retVal = null;

    XAdESTStamps xts = (XAdESTStamps) xadesTimestamps;
    // The union is built in a new set, so the sets held by the time-stamp holder are not changed.
    // Only data object time-stamps are considered.
    Set<TimeStamp> xadesTs = new HashSet<TimeStamp>(xts.getAllDataObjectsTimeStamps());
    xadesTs.addAll(xts.getIndividualDataObjectsTimeStamps());

    Date currentTime;

    for (TimeStamp t : xadesTs) {
      // Any object that is not an AllDataObjectsTimeStampImpl is cast as an
      // IndividualDataObjectsTimeStampImpl.
      if (t.getTimeStamp() instanceof AllDataObjectsTimeStampImpl) {
        currentTime = ( (AllDataObjectsTimeStampImpl) t.getTimeStamp()).
          getTimeStampToken().getTime();
      }
      else {
        currentTime = ( (IndividualDataObjectsTimeStampImpl) t.getTimeStamp()).
          getTimeStampToken().getTime();
      }

      // Returns null when there are no data object time-stamps.
      if (retVal == null || currentTime.before(retVal)) {
        retVal = currentTime;
      }
    }

    return retVal;
  }

  /**
   * Returns the certificate from keyinfo. It is a X509certificate.
   * @return the signer certificate
   */
  public X509Certificate getSignerCertificate() {
    return signerCert;
  }

  /**
   * Passthrough of returning the certificatevalidationdata of the signature.
   * @return the certificate validation data
   */
  public CertificateValidationData getCertificateValidationData() {
    return xadesCertificateValidationData;
  }

  /**
   * Gives the signingtime of a signature. If no signing time is present the value is null.
   * @return the signing time or null
   */
  public Date getSigningTime() {
    return signingTime;
  }

  public String getSignatureAlgorithm() {
    // Gives the name of the algorithm the signer certificate was signed with, not the XML
    // signature method.
    return signatureAlgorithm.getName();
  }

  /**
   * XAdES.
   * @return the signature type
   */
  public AdESSignatureType getType() {
    return AdESSignatureType.XAdES;
  }

  /**
   * The form is not determined.
   * @return always null
   */
  public AdESForm getForm() {
    // Callers must handle null; no form is worked out here.
    return null;
  }

  /**
   * The baseline profile is not determined.
   * @return always null
   */
  public BaseLineProfile getBaseLineProfile() {
    return null;
  }

  public TimeStamps getTimeStamps() {
    return xadesTimestamps;
  }

  /**
   * Returns the root xml signature object.
   * @return the XAdES signature
   */
  public Object getSignature() {
    return xmlsignaturecontext.getXAdESSignature();
  }

  /**
   * Set an uridereferencer to the signature wrapper.
   * @param uri the dereferencer
   */
  public void setURIDereferencer(URIDereferencer uri) {
    uriDereferencer = uri;
  }

  /**
   * Returns the uridereferencer of this instance.
   * @return the dereferencer, may be null
   */
  public URIDereferencer getURIDereferencer() {
    return uriDereferencer;
  }

  /**
   * Sets a context attached to this Signature wrapper.
   * @param context the xml signature context
   */
  public void setXMLSigContext(XMLSignatureContext context) {
    xmlsignaturecontext = context;
  }

  /**
   * Gets the current xml signature context.
   * @return the xml signature context
   */
  public XMLSignatureContext getXMLSigcontext() {
    return xmlsignaturecontext;
  }

  //private methods

  /**
   * Check the certificates digests against the digest included in the signature.
   * @throws DigestVerificationFailedException
   * @throws NoCertDigestIncludedException
   * @throws NoSignerCertFoundException
   */
  private void checkCertificateDigest() throws DigestVerificationFailedException,
    NoCertDigestIncludedException, NoSignerCertFoundException {
    //init with false to intercept all exceptions.
    boolean success = false;
    try {
      // This exception is not caught below, so it reaches the caller as-is.
      if (signerCert == null) {
        throw new NoSignerCertFoundException("No signer certificate found");
      }

      //the SigningCertificate property is required
      String ex_msg = "Signature does not contain certificate digests.";
      QualifyingProperties qp = xmlsignaturecontext.getXAdESSignature().getQualifyingProperties();
      if (qp == null) {
        throw new NoCertDigestIncludedException(ex_msg);
      }

      SignedProperties sp = qp.getSignedProperties();
      if (sp == null) {
        throw new NoCertDigestIncludedException(ex_msg);
      }

      SignedSignatureProperties ssp = sp.getSignedSignatureProperties();
      if (ssp == null) {
        throw new NoCertDigestIncludedException(ex_msg);
      }

      SigningCertificate sc = ssp.getSigningCertificate();
      if (sc == null) {
        throw new NoCertDigestIncludedException(ex_msg);
      }

      List<CertID> certIDs = sc.getCertIDs();
      MessageDigest digest;
      byte[] d;
      // Success needs one CertID whose digest equals the signer certificate digest. An empty
      // CertID list leaves success false.
      for (int i = 0; i < certIDs.size(); i++) {

        DigestAlgAndValue dav = certIDs.get(i).getCertDigest();
        digest = MessageDigest.getInstance(dav.getDigestMethod().getAlgorithm().split("#")[1], "IAIK");
        d = digest.digest(signerCert.getEncoded());
        success = Arrays.equals(dav.getDigestValue(), d);
        if (success) {
          break;
        }
      }
    }
    catch (NoSuchAlgorithmException ignore) {
    }
    catch (NoSuchProviderException ignore) {
    }
    catch (CertificateEncodingException ignore) {
    }

    if (!success) {
      throw new DigestVerificationFailedException(
        "Certificate digest could not be verified.");
    }
  }

  private void checkIssuerSerial() throws IssuerSerialNotMatchingException,
    NoIssuerSerialFoundException {

    XAdESSignature sig = xmlsignaturecontext.getXAdESSignature();
    // Both places are always checked, so a mismatch in either throws even if the other matches.
    boolean inKeyInfo = cmpIssuerSerialKeyInfo(sig, signerCert);
    boolean inSignedProperties = cmpIssuerSerialSignedProperties(sig, signerCert);
    // Failure here only means neither place holds an IssuerSerial; a mismatch has already been
    // thrown above.
    if (!inKeyInfo && !inSignedProperties) {
      throw new NoIssuerSerialFoundException(
        "No IssuerSerial field present in the signature");
    }

  }

  /**
   * Every IssuerSerial in KeyInfo must match the signer; the first mismatch throws.
   */
  private boolean cmpIssuerSerialKeyInfo(XAdESSignature s, X509Certificate c) throws
    IssuerSerialNotMatchingException {
    List lst = s.getKeyInfo().getContent();

    boolean issuerSerialPresent = false;
    for (Object o : lst) {
      if (o instanceof X509Data) {
        X509Data x = (X509Data) o;
        for (Object o2 : x.getContent()) {
          if (o2 instanceof X509IssuerSerial) {
            issuerSerialPresent = true;
            X509IssuerSerial is = (X509IssuerSerial) o2;

            // Issuer names are compared by their string forms, so the same name written
            // differently does not match.
            boolean match = is.getIssuerName().toString().equals(c.getIssuerDN().toString())
              && is.getSerialNumber().compareTo(c.getSerialNumber()) == 0;
            if (!match) {
              throw new
                IssuerSerialNotMatchingException("IssuerSerial field does not match with " +
                                                 "signer Issuer and serial number of the certificate.");
            }
          }
        }
      }
    }
    return issuerSerialPresent;
  }

  private boolean cmpIssuerSerialSignedProperties(XAdESSignature s, X509Certificate c) throws
    IssuerSerialNotMatchingException {
    boolean issuerSerialPresent = false;

    SigningCertificate sc = null;
    try {
      sc = s.getQualifyingProperties().getSignedProperties().
        getSignedSignatureProperties().
        getSigningCertificate();
    }
    catch (NullPointerException npe) {
      // A missing link in the chain counts as no IssuerSerial, not as an error.
      return false; //noIssuerSerial Present. dont use exception
    }

    //the property may list the issuing CA certificates too; one CertID must match the signer
    List<CertID> cids = sc.getCertIDs();
    boolean match = false;
    // At least one CertID here must match the signer, since CA entries will not. An empty list
    // reports no IssuerSerial present.
    for (CertID cid : cids) {
      issuerSerialPresent = true;
      X509IssuerSerial is = cid.getIssuerSerial();
      match = match || is.getIssuerName().toString().equals(c.getIssuerDN().toString())
        && is.getSerialNumber().compareTo(c.getSerialNumber()) == 0;
    }
    if (issuerSerialPresent && !match) {
      throw new IssuerSerialNotMatchingException("IssuerSerial field does not " +
        "match with signer Issuer and serial number of the certificate.");
    }

    return issuerSerialPresent;
  }

}
