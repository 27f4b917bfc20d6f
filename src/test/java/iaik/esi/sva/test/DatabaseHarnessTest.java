/*
 * Fills the svatest table of an in-memory H2 database with test rows, then runs the
 * database-driven classes SVADbTest and XAdESTestWrapper through JUnitCore and checks their run
 * and failure counts. The database is reached through the system property set in database(), so
 * that method must run before either class or the loader is used. Each row gives a signature file,
 * an optional signer certificate, the configuration, the expected status and sub-status, and an
 * optional validation time.
 */
package iaik.esi.sva.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iaik.Fixtures;
import iaik.esi.sva.test.xades.DBTestLoader;
import iaik.esi.sva.test.xades.SVADbTest;
import iaik.esi.sva.test.xades.XAdESTestWrapper;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The database-driven regression tests, run by JUnitCore on an in-memory H2 database.
 */
public class DatabaseHarnessTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set by database() and read by insert, so every row refers to the same configuration file.
   */
  private File config;
  private File signature;
  private File withoutSigningTime;

  /** Creates an in-memory database from schema/tests.sql and points the loader at it. */
  private Connection database(String name) throws Exception {
    // DB_CLOSE_DELAY=-1 keeps the named in-memory database for the life of the JVM rather than
    // until the last connection closes, so the harness can open it again by URL. Each test uses
    // its own name, so tests never see each other's rows.
    String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
    Connection c = DriverManager.getConnection(url);
    // The script path is relative, so the test must run from the folder that contains schema/.
    c.createStatement().execute("RUNSCRIPT FROM 'schema/tests.sql'");
    System.setProperty("iaik.esi.sva.test.db.url", url);
    Fixtures.Pki pki = new Fixtures.Pki();
    config = Fixtures.config(tmp.newFolder(), "md5", pki.root);
    signature = Fixtures.write(Fixtures.xades(pki, new Fixtures.Xades()), tmp.newFile("sig.xml"));
    Fixtures.Xades x = new Fixtures.Xades();
    // A null signing time gives a signature without that attribute, which rows carrying the
    // signing-time constraint expect to end in SIG_CONSTRAINTS_FAILURE.
    x.signingTime = null;
    withoutSigningTime = Fixtures.write(Fixtures.xades(pki, x), tmp.newFile("nosigningtime.xml"));
    return c;
  }

  private void insert(Connection c, int id, File sig, File signerCert, boolean signingTimeConstraint,
      String status, String subStatus) throws Exception {
    // Values are bound by position, so their order must match the svatest columns in the schema
    // script; columns 5 and 6 both receive the same configuration path.
    PreparedStatement s = c.prepareStatement("INSERT INTO svatest VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    s.setInt(1, id);
    s.setString(2, "row " + id);
    s.setString(3, sig.getPath());
    s.setString(4, signerCert == null ? null : signerCert.getPath());
    s.setString(5, config.getPath());
    s.setString(6, config.getPath());
    s.setBoolean(7, false);
    s.setBoolean(8, signingTimeConstraint);
    s.setString(9, "ADEST");
    // Row 1 is stored with a null validation time and every other row with the current time, which
    // is what the null check on the first loaded test relies on.
    s.setTimestamp(10, id == 1 ? null : new Timestamp(System.currentTimeMillis()));
    s.setString(11, status);
    s.setString(12, subStatus);
    s.executeUpdate();
  }

  @Test
  public void svaDbTestComparesEachRowWithItsExpectation() throws Exception {
    try (Connection c = database("rows")) {
      File untrusted = tmp.newFile("untrusted.der");
      Files.write(untrusted.toPath(), new Fixtures.Pki().signer.getEncoded());
      insert(c, 1, signature, null, false, "SUCCESS", null);
      // Row 2 expects INVALID for the same signature that row 1 expects to pass, so it is meant to
      // be the single failing run. Row 3 uses a signer certificate from a fresh PKI whose root is
      // not in the configuration.
      insert(c, 2, signature, null, false, "INVALID", null);
      insert(c, 3, signature, untrusted, false, "INDETERMINATE", "NO_CERTIFICATE_CHAIN_FOUND");
      insert(c, 4, withoutSigningTime, null, true, "INVALID", "SIG_CONSTRAINTS_FAILURE");

      // The first loaded test must carry row 1's null sub-status and null validation time through
      // as null.
      iaik.esi.sva.test.Test first = new DBTestLoader().loadTestConfigurations()[0];
      assertNull(first.getExpectedSubStatus());
      assertNull(first.getValidationDate());

      Result result = JUnitCore.runClasses(SVADbTest.class);
      assertEquals(4, result.getRunCount());
      assertEquals(1, result.getFailureCount());
      assertTrue(result.getFailures().get(0).getDescription().getDisplayName().contains("[1]"));
    }
  }

  @Test
  public void xadesTestWrapperFindsBothReportsEqual() throws Exception {
    try (Connection c = database("wrapper")) {
      insert(c, 1, signature, null, false, "SUCCESS", null);
      insert(c, 2, withoutSigningTime, null, true, "INVALID", "SIG_CONSTRAINTS_FAILURE");
      Result result = JUnitCore.runClasses(XAdESTestWrapper.class);
      assertEquals(2, result.getRunCount());
      assertTrue(result.getFailures().toString(), result.wasSuccessful());
    }
  }
}
