/*
 * Lays out a working folder the way the CAdES PlugTest harness reads it: the configuration is
 * renamed to svaconfig.cms, and one time-stamped CAdES signature is placed under
 * plugtest/CAdES-T/Company. The harness class is then run through Fixtures.runHarness, and the
 * test checks that it exits with 0 and reports a single passing test.
 */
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
 * The CAdES PlugTest harness, run by JUnitCore from a working folder holding svaconfig.cms and plugtest/.
 */
public class CAdESHarnessTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void validatesEachPlugTestSignatureAtItsSigningTime() throws Exception {
    Fixtures.Pki pki = new Fixtures.Pki();
    File config = Fixtures.config(tmp.getRoot(), "md5", pki.root);
    // The harness looks for this fixed name in its working folder, so the generated file is
    // renamed to it.
    Files.move(config.toPath(), new File(tmp.getRoot(), "svaconfig.cms").toPath());
    File company = new File(tmp.getRoot(), "plugtest/CAdES-T/Company");
    company.mkdirs();
    Fixtures.Cades c = new Fixtures.Cades();
    c.timeStamp = new Date();
    Files.write(new File(company, "Signature-T-1.p7s").toPath(), Fixtures.cades(pki, "content".getBytes(), c));
    String out = Fixtures.runHarness(tmp.getRoot(), "iaik.esi.sva.test.cades.CAdESTest");
    assertTrue(out, out.startsWith("exit 0") && out.contains("OK (1 test)"));
  }
}
