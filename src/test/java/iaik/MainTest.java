/*
 * Runs the command-line entry point in the same process with standard output captured, then checks
 * the printed report for a time-stamped XAdES signature and the usage line for a wrong argument
 * count. The run helper swaps System.out for a UTF-8 buffer and restores it afterwards, so each
 * test sees only what Main printed during its own call.
 */
package iaik;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line: AdES-T validation of a XAdES file, the report printed.
 */
public class MainTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String run(String... args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush is on, so everything printed is in the buffer by the time it is decoded below.
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      Main.main(args);
    } finally {
      // Restoring in finally keeps a throwing main from leaving System.out redirected for later
      // tests and for JUnit's own output.
      System.setOut(out);
    }
    return buffer.toString("UTF-8");
  }

  @Test
  public void validatesATimeStampedXAdESSignature() throws Exception {
    Fixtures.Pki pki = new Fixtures.Pki();
    File config = Fixtures.config(tmp.getRoot(), "md5", pki.root);
    File sig = Fixtures.write(Fixtures.xades(pki, new Fixtures.Xades()), tmp.newFile("sig.xml"));
    String report = run(config.getPath(), sig.getPath());
    assertTrue(report, report.contains("ADEST validation: SUCCESS"));
    assertTrue(report, report.contains("Signature time stamp at"));
  }

  @Test
  public void printsTheUsageLineForAWrongArgumentCount() throws Exception {
    assertTrue(run("only-one").startsWith("Usage: java -jar sva.jar <configurationfile> <signaturefile>"));
  }
}
