/*
 * Builds CAdES signatures from a shared test PKI, wraps the first signer, and runs LONG_TERM
 * validation with the time fixed at the signing time. The tests then check status and sub-status
 * of the whole report and of the sub-report at index 4, which the archive test expects to belong
 * to the archive time stamp. Each test changes one option of Fixtures.Cades: a signature time
 * stamp over other data, an archive time stamp v3 with and without an explicit hash index OID, or
 * time stamps dated out of order.
 */
package iaik.ades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import iaik.Fixtures;
import iaik.ades.cades.CAdESSignatureWrapper;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.util.SigningTimeStrategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.cmscades.CadesSignature;
import iaik.security.provider.IAIK;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CAdES-specific rules: signature time stamp imprint, archive-time-stamp-v3, coherence.
 */
public class CAdESValidationTest {

  /**
   * Built once in setUp and used by every test, both to sign and as the trusted root passed to the
   * configuration.
   */
  private static Fixtures.Pki pki;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void setUp() {
    // The provider is registered before any fixture is built or any CMS data is parsed.
    IAIK.addAsProvider();
    pki = new Fixtures.Pki();
  }

  private CAdESSignatureWrapper wrap(byte[] cms, Date signingTime) throws Exception {
    // Sets up the configuration for pki.root in this test's temporary folder before the signature
    // is parsed, so every wrap, including the second one in a test, runs with it.
    Fixtures.use(tmp.getRoot(), "md5", pki.root);
    CadesSignature sig = new CadesSignature(cms);
    SignedDataStream signedData = sig.getSignedDataObject();
    // Only the first signer info is wrapped, and its certificate is found in the signed data by
    // that signer's identifier.
    SignerInfo signer = sig.getSignerInfos()[0];
    return new CAdESSignatureWrapper(signedData, signer, signedData.getCertificate(signer.getSignerIdentifier()),
        signingTime);
  }

  /**
   * Each call gets a fresh validation object and report, with the time strategy pinned to the
   * given time instead of the current clock.
   */
  private static ValidationReport validate(AdESSignature sig, Date time) throws Exception {
    ValidationObject validation = ValidationFactory.getValidation(ValidationFactory.Validation.LONG_TERM);
    validation.setTimeStrategy(new SigningTimeStrategy(time));
    ValidationReport r = new ValidationReport(validation.getName());
    validation.validate(new ValidationData(sig), r);
    return r;
  }

  /**
   * The report text is the assertion message, so a mismatch prints the whole report.
   */
  private static void assertResult(Status status, SubStatus subStatus, ValidationReport r) {
    assertEquals(r.toString(), status, r.getStatus());
    assertEquals(r.toString(), subStatus, r.getSubStatus());
  }

  @Test
  public void signatureTimeStampMustCoverTheSignatureValue() throws Exception {
    Fixtures.Cades c = new Fixtures.Cades();
    c.timeStamp = new Date();
    // The token's imprint is made over data other than the signature value, so it cannot match;
    // the HASH_FAILURE must appear in the time-stamp sub-report and again at the top level.
    c.timeStampOverOtherData = true;
    ValidationReport r = validate(wrap(Fixtures.cades(pki, "content".getBytes(), c), c.signingTime), c.signingTime);
    assertResult(Status.INVALID, SubStatus.HASH_FAILURE, r.getSubValidationReports().get(4));
    assertResult(Status.INVALID, SubStatus.HASH_FAILURE, r);
  }

  @Test
  public void archiveTimeStampV3CoversTheSignature() throws Exception {
    Fixtures.Cades c = new Fixtures.Cades();
    c.archiveTimeStamp = true;
    byte[] cms = Fixtures.cades(pki, "content".getBytes(), c);
    ValidationReport r = validate(wrap(cms, c.signingTime), c.signingTime);
    assertResult(Status.SUCCESS, null, r);
    // Only the first word of the sub-report's name is checked, split on a space.
    assertEquals(r.toString(), "Archive", r.getSubValidationReports().get(4).getName().split(" ")[0]);

    // Replacing the signed content after stamping must make the archive time stamp invalid, since
    // a v3 archive time stamp covers the content as well as the signature.
    CAdESSignatureWrapper changed = wrap(Fixtures.replaceContent(cms, "changed".getBytes()), c.signingTime);
    assertFalse(changed.getTimeStamps().getArchiveTimeStamps().iterator().next().isTimeStampValid());

    c.atsHashIndexOid = "0.4.0.19122.1.5"; // ats-hash-index-v3 of EN 319 122-1
    // With the hash index attribute under that OID, the archive time-stamp sub-report must still
    // succeed.
    r = validate(wrap(Fixtures.cades(pki, "content".getBytes(), c), c.signingTime), c.signingTime);
    assertResult(Status.SUCCESS, null, r.getSubValidationReports().get(4));
  }

  @Test
  public void signingTimeAfterTheTimeStampIsOutOfOrder() throws Exception {
    Fixtures.Cades c = new Fixtures.Cades();
    // The time stamp is dated one hour (3600 * 1000 ms) before the signing time, so the signature
    // claims to be signed after the token that covers it.
    c.timeStamp = new Date(c.signingTime.getTime() - 3600 * 1000);
    ValidationReport r = validate(wrap(Fixtures.cades(pki, "content".getBytes(), c), c.signingTime), c.signingTime);
    assertResult(Status.INVALID, SubStatus.TIMESTAMP_ORDER_FAILURE, r);
  }

  @Test
  public void contentTimeStampAfterTheSignatureTimeStampIsOutOfOrder() throws Exception {
    Fixtures.Cades c = new Fixtures.Cades();
    // The signature time stamp equals the signing time, but the content time stamp is an hour
    // later, so the content was stamped after the signature was; this ordering must fail as well.
    c.timeStamp = c.signingTime;
    c.contentTimeStamp = new Date(c.signingTime.getTime() + 3600 * 1000);
    ValidationReport r = validate(wrap(Fixtures.cades(pki, "content".getBytes(), c), c.signingTime), c.signingTime);
    assertResult(Status.INVALID, SubStatus.TIMESTAMP_ORDER_FAILURE, r);
  }
}
