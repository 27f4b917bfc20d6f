/*
 * Checks the engine's validation rules against XAdES signatures built by Fixtures during the test,
 * many of them first altered in one place. The shared Pki is built once after the IAIK provider is
 * registered. The wrap helper writes a config and the document into the temporary folder and
 * parses the file back into an XAdESSignatureWrapper. The validate helper feeds that wrapper to a
 * validation chosen by type, with a fixed validation time and an optional signing-time constraint,
 * then fills a fresh report. Results are compared by status and sub-status, sometimes on a
 * sub-report picked by position or by name.
 */
package iaik.esi.sva.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import iaik.Fixtures;
import iaik.ades.TimeStamps;
import iaik.ades.xades.XAdESSignatureWrapper;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.test.TestTimeStategy;
import iaik.esi.sva.validation.ValidationFactory.Validation;
import iaik.esi.sva.validation.constraints.signature.SigningTimePresentConstraint;
import iaik.security.provider.IAIK;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.crypto.dsig.DigestMethod;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The engine's rules, each on a XAdES signature made at test time.
 */
public class XAdESValidationTest {

  /**
   * Shared by every test that does not need its own validity period; the expiry test builds a
   * separate short-lived Pki.
   */
  private static Fixtures.Pki pki;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void setUp() {
    IAIK.addAsProvider();
    pki = new Fixtures.Pki();
  }

  private XAdESSignatureWrapper wrap(Document doc, String hashConstraints, X509Certificate... trusted)
      throws Exception {
    // The config reflects the given hash constraints and trusted certificates, and the signature
    // file is written into the same folder as that config.
    File config = Fixtures.use(tmp.getRoot(), hashConstraints, trusted);
    File file = Fixtures.write(doc, new File(config.getParentFile(), "sig.xml"));
    // The stream is closed as soon as the constructor returns, so the wrapper must have read all
    // it needs while it is being built.
    try (FileInputStream in = new FileInputStream(file)) {
      return new XAdESSignatureWrapper(in, null);
    }
  }

  private ValidationReport validate(Document doc, Validation type, Date time, boolean signingTimeConstraint,
      String hashConstraints, X509Certificate... trusted) throws Exception {
    ValidationData data = new ValidationData(wrap(doc, hashConstraints, trusted));
    ValidationObject validation = ValidationFactory.getValidation(type);
    validation.setTimeStrategy(new TestTimeStategy(time));
    // The signing-time constraint is added only on request; policyConstraintsRefuseTheSignature
    // needs it to turn a missing signing time into SIG_CONSTRAINTS_FAILURE.
    if (signingTimeConstraint) {
      validation.getPolicy().getSignatureConstraints().add(new SigningTimePresentConstraint(validation));
    }
    ValidationReport report = new ValidationReport(validation.getName());
    validation.validate(data, report);
    return report;
  }

  /**
   * Short form: no fixed time is passed, there is no signing-time constraint, "md5" is the hash
   * constraint, and only pki.root is trusted.
   */
  private ValidationReport validate(Document doc, Validation type) throws Exception {
    return validate(doc, type, null, false, "md5", pki.root);
  }

  /**
   * The report's text is the failure message; successful results are expected with a null
   * sub-status.
   */
  private static void assertResult(Status status, SubStatus subStatus, ValidationReport r) {
    assertEquals(r.toString(), status, r.getStatus());
    assertEquals(r.toString(), subStatus, r.getSubStatus());
  }

  /**
   * Finds the first element with this local name in any namespace; item(0) gives null when there
   * is none, so callers would fail on setTextContent.
   */
  private static Node element(Document doc, String localName) {
    return doc.getElementsByTagNameNS("*", localName).item(0);
  }

  @Test
  public void changedDataOrSignatureValueIsInvalid() throws Exception {
    Document doc = Fixtures.xades(pki, new Fixtures.Xades());
    element(doc, "Data").setTextContent("changed");
    assertResult(Status.INVALID, SubStatus.HASH_FAILURE, validate(doc, Validation.BASIC));

    // A fresh document is needed because the previous one has altered Data.
    doc = Fixtures.xades(pki, new Fixtures.Xades());
    Node value = element(doc, "SignatureValue");
    String text = value.getTextContent();
    // Swaps only the first base64 character between 'A' and 'B', so the length and alphabet stay
    // valid while the decoded bytes change; for example "QkFD..." becomes "AkFD...".
    value.setTextContent((text.charAt(0) == 'A' ? "B" : "A") + text.substring(1));
    assertResult(Status.INVALID, SubStatus.SIG_CRYPTO_FAILURE, validate(doc, Validation.BASIC));
  }

  @Test
  public void wrongSigningCertificateDigestFindsNoSignerCertificate() throws Exception {
    Fixtures.Xades x = new Fixtures.Xades();
    x.certDigestOk = false;
    assertResult(Status.INDETERMINATE, SubStatus.NO_SIGNER_CERTIFICATE_FOUND,
        validate(Fixtures.xades(pki, x), Validation.BASIC));
  }

  @Test
  public void signingCertificateV2IsMatchedByItsIssuerSerialV2() throws Exception {
    Fixtures.Xades x = new Fixtures.Xades();
    x.issuerSerialV2 = true;
    Document doc = Fixtures.xades(pki, x);
    assertResult(Status.SUCCESS, null, validate(doc, Validation.ADEST));
    // The same document is reused after passing ADEST, now with an IssuerSerialV2 built from the
    // root certificate instead of the signer's.
    element(doc, "IssuerSerialV2").setTextContent(Fixtures.issuerSerialV2(pki.root));
    assertResult(Status.INVALID, SubStatus.FORMAT_FAILURE, validate(doc, Validation.BASIC));
  }

  @Test
  public void signingCertificateMayListTheIssuingCertificates() throws Exception {
    Fixtures.Xades x = new Fixtures.Xades();
    x.rootInSigningCertificate = true;
    assertResult(Status.SUCCESS, null, validate(Fixtures.xades(pki, x), Validation.BASIC));
  }

  @Test
  public void untrustedRootGivesNoChain() throws Exception {
    // No trusted certificates are passed (the varargs list is empty), so no chain can end at a
    // trust anchor.
    assertResult(Status.INDETERMINATE, SubStatus.NO_CERTIFICATE_CHAIN_FOUND,
        validate(Fixtures.xades(pki, new Fixtures.Xades()), Validation.BASIC, null, false, "md5"));
  }

  @Test
  public void expiredSignerNeedsATimeStampFromBeforeTheExpiry() throws Exception {
    // The Pki's validity ends one day from now; validation runs two days from now, after expiry,
    // so only ADEST, with its time stamp, succeeds.
    Fixtures.Pki shortLived = new Fixtures.Pki(new Date(System.currentTimeMillis() + Fixtures.DAY));
    Document doc = Fixtures.xades(shortLived, new Fixtures.Xades());
    Date later = new Date(System.currentTimeMillis() + 2 * Fixtures.DAY);
    assertResult(Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE,
        validate(doc, Validation.BASIC, later, false, "md5", shortLived.root));
    assertResult(Status.SUCCESS, null, validate(doc, Validation.ADEST, later, false, "md5", shortLived.root));
  }

  @Test
  public void revocationByACarriedCrl() throws Exception {
    Fixtures.Xades x = new Fixtures.Xades();
    // A carried CRL revokes the signer as of one hour ago (3600 * 1000 ms).
    x.crl = Fixtures.crl(pki, pki.signer, new Date(System.currentTimeMillis() - 3600 * 1000));
    Document doc = Fixtures.xades(pki, x);
    assertResult(Status.INDETERMINATE, SubStatus.REVOKED_NO_POE, validate(doc, Validation.BASIC));
    // the time stamp is later than the revocation, so it proves nothing for the signature
    assertResult(Status.INVALID, SubStatus.REVOKED, validate(doc, Validation.ADEST));
  }

  @Test
  public void policyConstraintsRefuseTheSignature() throws Exception {
    Fixtures.Xades x = new Fixtures.Xades();
    // A SHA-1 reference digest fails once "sha1" is added to the hash constraints; the same
    // signature under "md5" alone is not tested here.
    x.referenceDigest = DigestMethod.SHA1;
    assertResult(Status.INVALID, SubStatus.CRYPTO_CONSTRAINTS_FAILURE,
        validate(Fixtures.xades(pki, x), Validation.BASIC, null, false, "md5,sha1", pki.root));

    x = new Fixtures.Xades();
    x.signingTime = null;
    assertResult(Status.INVALID, SubStatus.SIG_CONSTRAINTS_FAILURE,
        validate(Fixtures.xades(pki, x), Validation.BASIC, null, true, "md5", pki.root));
  }

  @Test
  public void timeStampChecks() throws Exception {
    Fixtures.Xades x = new Fixtures.Xades();
    x.timeStampOverOtherData = true;
    ValidationReport r = validate(Fixtures.xades(pki, x), Validation.ADEST);
    assertResult(Status.INVALID, SubStatus.HASH_FAILURE, r);
    // Sub-report index 4 is fixed, so reordering the validation steps breaks this check.
    assertResult(Status.INVALID, SubStatus.HASH_FAILURE, r.getSubValidationReports().get(4));

    x = new Fixtures.Xades();
    // A time stamp dated one hour before now gives a timestamp order failure.
    x.timeStamp = new Date(System.currentTimeMillis() - 3600 * 1000);
    assertResult(Status.INVALID, SubStatus.TIMESTAMP_ORDER_FAILURE, validate(Fixtures.xades(pki, x), Validation.ADEST));
  }

  @Test
  public void timeStampCertificateFromItsValidationDataOrNone() throws Exception {
    Fixtures.Xades x = new Fixtures.Xades();
    // The TSA certificate is left out of the token, so it can only come from the time stamp's
    // validation data.
    x.tsaCertInToken = false;
    x.timeStampValidationData = true;
    assertResult(Status.SUCCESS, null, validate(Fixtures.xades(pki, x), Validation.ADEST));

    // The same settings are reused with validation data off; the time stamp at sub-report 4 then
    // fails.
    x.timeStampValidationData = false;
    ValidationReport r = validate(Fixtures.xades(pki, x), Validation.ADEST);
    assertResult(Status.INVALID, SubStatus.SIG_CRYPTO_FAILURE, r.getSubValidationReports().get(4));
  }

  @Test
  public void sigAndRefsAndRefsOnlyTimeStampsStayApart() throws Exception {
    Fixtures.Xades x = new Fixtures.Xades();
    x.refsTimeStamps = true;
    // Only parsed, not validated, to inspect how the wrapper sorts its time stamps.
    TimeStamps ts = wrap(Fixtures.xades(pki, x), "md5", pki.root).getTimeStamps();
    assertEquals(1, ts.getSigAndRefsTimeStamps().size());
    assertEquals(1, ts.getRefsOnlyTimeStamps().size());
    // Each list holds exactly one stamp, so this shows the two lists hold different stamps.
    assertFalse(ts.getSigAndRefsTimeStamps().containsAll(ts.getRefsOnlyTimeStamps()));
  }

  @Test
  public void everyArchiveTimeStampCoversTheSignature() throws Exception {
    Fixtures.Xades x = new Fixtures.Xades();
    x.archiveTimeStamps = 2;
    ValidationReport r = validate(Fixtures.xades(pki, x), Validation.LONG_TERM);
    assertResult(Status.SUCCESS, null, r);
    int archive = 0;
    // Counts the steps whose names start with "Archive"; each must succeed, and there must be
    // exactly two, one per archive time stamp.
    for (ValidationReport step : r.getSubValidationReports()) {
      if (step.getName().startsWith("Archive")) {
        assertResult(Status.SUCCESS, null, step);
        archive++;
      }
    }
    assertEquals(r.toString(), 2, archive);
  }

  @Test
  public void nullDataIsAFormatFailure() throws Exception {
    ValidationReport r = new ValidationReport("BASIC");
    // Null data must be reported as a format failure in the report rather than thrown as an
    // exception.
    ValidationFactory.getValidation(Validation.BASIC).validate(null, r);
    assertResult(Status.INVALID, SubStatus.FORMAT_FAILURE, r);
  }
}
