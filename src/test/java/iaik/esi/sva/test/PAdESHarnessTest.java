package iaik.esi.sva.test;

import static org.junit.Assert.assertTrue;

import iaik.Fixtures;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PAdES PlugTest harness, run by JUnitCore from a working folder holding pdfconfig/ and plugtest/.
 */
public class PAdESHarnessTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void validSignaturesPassAndChangedEtsiSignaturesFail() throws Exception {
    Fixtures.Pki pki = new Fixtures.Pki();
    // The harness reads its configuration from the pdfconfig folder in its working folder.
    Fixtures.config(new File(tmp.getRoot(), "pdfconfig"), "md5", pki.root);
    Fixtures.Pades x = new Fixtures.Pades();
    x.documentTimeStamp = new Date();
    x.dssCrl = Fixtures.crl(pki, null, null);
    byte[] pdf = Fixtures.pades(pki, x);
    File company = new File(tmp.getRoot(), "plugtest/PAdES-LTV/Company");
    File etsi = new File(tmp.getRoot(), "plugtest/PAdES-LTV/ETSI");
    company.mkdirs();
    etsi.mkdirs();
    // This Company file is unchanged and must pass.
    Files.write(new File(company, "Signature-1.pdf").toPath(), pdf);
    // a byte of the binary comment after the header, inside the signed byte range
    pdf[11] ^= 1;
    // The ETSI file differs from it only by the flipped byte.
    Files.write(new File(etsi, "Signature-2.pdf").toPath(), pdf);
    String out = Fixtures.runHarness(tmp.getRoot(), "iaik.esi.sva.test.pades.PAdESTest");
    assertTrue(out, out.startsWith("exit 0") && out.contains("OK (2 tests)"));
    // Both tests still count as passing, so the ETSI file must be reported INVALID with
    // HASH_FAILURE.
    assertTrue(out, out.contains("LONG_TERM validation: INVALID HASH_FAILURE"));
  }
}
