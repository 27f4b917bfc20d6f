/*
 * Reads validation test cases from the svatest table over plain JDBC and turns each row into a
 * Test, building the policy and library configurations straight from the file paths the row names.
 * Connection settings are read from system properties on each call, and any SQL failure ends the
 * whole load.
 */
package iaik.esi.sva.test.xades;

import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.test.ITestLoader;
import iaik.esi.sva.test.Test;
import iaik.esi.sva.validation.ValidationFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the test configurations from the svatest table of a database (schema/tests.sql). The JDBC
 * URL comes from the system property iaik.esi.sva.test.db.url, user and password from
 * iaik.esi.sva.test.db.user and iaik.esi.sva.test.db.password.
 */
public class DBTestLoader implements ITestLoader {

  /**
   * The column names here must match the getX calls below; ORDER BY id keeps the returned array in
   * id order, so ids stored as 3, 1, 2 come back as 1, 2, 3.
   */
  private static final String QUERY = "SELECT id, name, signature_file, signer_cert, policy_config, "
      + "library_config, archive_sig, signing_time_constraint, validation_type, validation_date, "
      + "expected_status, expected_substatus FROM svatest ORDER BY id";

  /**
   * Reads every row of the svatest table, ordered by id.
   * @return the test configurations
   */
  public Test[] loadTestConfigurations() {
    List<Test> tests = new ArrayList<Test>();
    try (Connection c = DriverManager.getConnection(System.getProperty("iaik.esi.sva.test.db.url"),
        System.getProperty("iaik.esi.sva.test.db.user"), System.getProperty("iaik.esi.sva.test.db.password"));
        Statement s = c.createStatement(); ResultSet rs = s.executeQuery(QUERY)) {
      while (rs.next()) {
        // Only expected_substatus may be SQL NULL, which gives a null SubStatus; the other enum
        // columns go straight to valueOf, which throws for NULL or for a name the enum lacks.
        String subStatus = rs.getString("expected_substatus");
        // Both configuration files are read while the row is being built, so an unreadable
        // policy_config or library_config file ends the load with IllegalArgumentException instead
        // of skipping the row.
        tests.add(new Test(rs.getInt("id"), new PolicyConfiguration(new File(rs.getString("policy_config"))),
            new LibraryConfiguration(new File(rs.getString("library_config"))), rs.getString("signature_file"),
            rs.getBoolean("archive_sig"), rs.getString("signer_cert"),
            SVAConstants.Status.valueOf(rs.getString("expected_status")),
            subStatus == null ? null : SVAConstants.SubStatus.valueOf(subStatus),
            ValidationFactory.Validation.valueOf(rs.getString("validation_type")), rs.getString("name"),
            rs.getTimestamp("validation_date"), rs.getBoolean("signing_time_constraint")));
      }
    } catch (SQLException e) {
      // Any SQLException, whether from connecting or from reading a row, discards the rows read so
      // far; the resources opened above are already closed when this runs.
      throw new IllegalStateException("Cannot load the test configurations", e);
    }
    return tests.toArray(new Test[0]);
  }
}
