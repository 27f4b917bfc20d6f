/*
 * Builds a working folder for the PlugTest harness and checks what it reports. A config file
 * renamed to svaconfig.example goes in the temporary root, and one freshly made XAdES signature
 * goes under work/plugtest/XAdES-T for each of two companies. The harness runs with work as its
 * folder, and the test then checks its captured output and the report file written for each
 * signature.
 */
package iaik.esi.sva.test;

import static org.junit.Assert.assertTrue;

import iaik.Fixtures;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XAdES PlugTest harness, run by JUnitCore from a working folder holding plugtest/.
 */
public class Plug15HarnessTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void validatesEachPlugTestSignatureLongTerm() throws Exception {
    Fixtures.Pki pki = new Fixtures.Pki();
    File config = Fixtures.config(tmp.getRoot(), "md5", pki.root);
    // The config is renamed to svaconfig.example and stays in the temporary root, one level above
    // the work folder the harness runs in.
    Files.move(config.toPath(), new File(tmp.getRoot(), "svaconfig.example").toPath());
    for (String name : new String[] {"CompanyA", "CompanyB"}) {
      File company = new File(tmp.getRoot(), "work/plugtest/XAdES-T/" + name);
      // The company folder must exist before Fixtures.write puts Signature-T-1.xml into it.
      company.mkdirs();
      Fixtures.write(Fixtures.xades(pki, new Fixtures.Xades()), new File(company, "Signature-T-1.xml"));
    }
    String out = Fixtures.runHarness(new File(tmp.getRoot(), "work"), "iaik.esi.sva.test.xades.Plug15Test");
    // The whole output is the failure message, so a failed run shows the harness log; it must
    // start with "exit 0" and report two passing tests.
    assertTrue(out, out.startsWith("exit 0") && out.contains("OK (2 tests)"));
    assertTrue(out, out.contains("LONG_TERM validation: SUCCESS"));
    // one report a signature: <working folder>/<folder>/SECU/Verification_of_<company>_<file>
    for (String name : new String[] {"CompanyA", "CompanyB"}) {
      // The report path drops the plugtest part, so
      // work/plugtest/XAdES-T/CompanyA/Signature-T-1.xml expects
      // work/XAdES-T/SECU/Verification_of_CompanyA_Signature-T-1.xml.
      assertTrue(name, new File(tmp.getRoot(), "work/XAdES-T/SECU/Verification_of_" + name + "_Signature-T-1.xml")
          .isFile());
    }
  }
}
