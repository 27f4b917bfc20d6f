/*
 * Builds PAdES documents from a test PKI, reopens them with the PDFBox-based signature reader, and
 * wraps the approval signature together with the other signatures as document time stamps. Tests
 * then run LONG_TERM or ADEST validation at a chosen time. They check a revoking CRL stored in the
 * DSS, a document time stamp whose imprint is over other bytes, and proof of existence from a
 * document time stamp after the signer certificate expired.
 */
package iaik.ades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import iaik.Fixtures;
import iaik.ades.pades.PAdESSignatureWrapper;
import iaik.ades.pades.PAdESTimeStamps;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.test.TestTimeStategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationFactory.Validation;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.pdfbox.PdfSignatureInstancePdfbox;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.PdfSignatureDetails;
import iaik.security.provider.IAIK;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PAdES-specific rules: LTV data of the DSS, document time stamps.
 */
public class PAdESValidationTest {

  /**
   * One hour in milliseconds: 3600 * 1000 = 3,600,000, well inside int range before it is widened
   * to long.
   */
  private static final long HOUR = 3600 * 1000;

  private static Fixtures.Pki pki;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void setUp() {
    IAIK.addAsProvider();
    pki = new Fixtures.Pki();
  }

  /** Opens the PDF and wraps its approval signature with the document time stamps, as PAdESTest does. */
  private PAdESSignatureWrapper wrap(Fixtures.Pki p, byte[] pdf) throws Exception {
    // The configuration is set up for the given PKI, and the PDF is written beside it because the
    // reader opens documents by path.
    File config = Fixtures.use(tmp.getRoot(), "md5", p.root);
    File file = new File(config.getParentFile(), "signed.pdf");
    Files.write(file.toPath(), pdf);
    PdfSignatureInstancePdfbox instance = new PdfSignatureInstancePdfbox();
    instance.initVerify(file.getPath(), null);
    ApprovalSignature approval = null;
    List<PdfSignatureDetails> stamps = new ArrayList<PdfSignatureDetails>();
    // Any signature that is not an approval signature is kept as a document time stamp; if there
    // are several approval signatures, the last one read is used.
    for (PdfSignatureDetails d : instance.getSignatures()) {
      if (d instanceof ApprovalSignature) {
        approval = (ApprovalSignature) d;
      } else {
        stamps.add(d);
      }
    }
    // The document is closed once the signatures are collected, and the wrapper is built only from
    // objects that have already been read.
    instance.closeDocument();
    // Empty CRL and OCSP arrays are passed, so in the revocation test the revoking CRL can only
    // come from the DSS written into the PDF.
    return new PAdESSignatureWrapper(approval, approval.getCMSSignature().getSignedDataObject(),
        approval.getCMSSignature().getSignerInfos()[0], approval.getSignerCertificate(),
        approval.getSigningTime().getTime(), new X509CRL[0], new OCSPResponse[0], stamps);
  }

  /**
   * The validation type is chosen per test, and the time goes to TestTimeStategy; the DSS test
   * passes null for it.
   */
  private static ValidationReport validate(AdESSignature sig, Validation type, Date time) throws Exception {
    ValidationObject validation = ValidationFactory.getValidation(type);
    validation.setTimeStrategy(new TestTimeStategy(time));
    ValidationReport r = new ValidationReport(validation.getName());
    validation.validate(new ValidationData(sig), r);
    return r;
  }

  @Test
  public void crlOfTheDssRevokesTheSigner() throws Exception {
    Fixtures.Pades x = new Fixtures.Pades();
    x.documentTimeStamp = new Date();
    // The CRL revokes pki.signer as of one hour ago and is stored in the document's DSS next to a
    // current document time stamp.
    x.dssCrl = Fixtures.crl(pki, pki.signer, new Date(System.currentTimeMillis() - HOUR));
    ValidationReport r = validate(wrap(pki, Fixtures.pades(pki, x)), Validation.LONG_TERM, null);
    assertNotEquals(r.toString(), Status.SUCCESS, r.getStatus());
    // The overall status only has to differ from SUCCESS, while the sub-report at index 2 must
    // give exactly REVOKED_NO_POE.
    assertEquals(r.toString(), SubStatus.REVOKED_NO_POE, r.getSubValidationReports().get(2).getSubStatus());
  }

  @Test
  public void documentTimeStampOverOtherBytesIsNotValid() throws Exception {
    Fixtures.Pades x = new Fixtures.Pades();
    x.documentTimeStamp = new Date();
    // The document time stamp is made over other bytes, so only the token's own imprint check is
    // asserted here, without running a validation.
    x.documentTimeStampOverOtherData = true;
    PAdESTimeStamps stamps = (PAdESTimeStamps) wrap(pki, Fixtures.pades(pki, x)).getTimeStamps();
    assertFalse(stamps.getDocumentTimeStamps().iterator().next().isTimeStampValid());
  }

  @Test
  public void documentTimeStampProvesExistenceBeforeTheSignerExpired() throws Exception {
    // This PKI is built with an end date one day from now, so its signer certificate is still
    // valid when the document is signed and stamped.
    Fixtures.Pki shortLived = new Fixtures.Pki(new Date(System.currentTimeMillis() + Fixtures.DAY));
    Fixtures.Pades x = new Fixtures.Pades();
    x.documentTimeStamp = new Date();
    PAdESSignatureWrapper sig = wrap(shortLived, Fixtures.pades(shortLived, x));
    // Two days from now the signer certificate has expired. ADEST alone reports
    // OUT_OF_BOUNDS_NO_POE, while LONG_TERM uses the document time stamp made during validity as
    // proof of existence and succeeds.
    Date later = new Date(System.currentTimeMillis() + 2 * Fixtures.DAY);
    assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, validate(sig, Validation.ADEST, later).getSubStatus());
    ValidationReport r = validate(sig, Validation.LONG_TERM, later);
    assertEquals(r.toString(), Status.SUCCESS, r.getStatus());
  }
}
