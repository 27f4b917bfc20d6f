package iaik.esi.sva;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The validation policy of the configuration file.
 */
public class PolicyConfiguration {

  /** How many seconds a signing time may lie after a time stamp. */
  public static final String TST_COHERENCE_TOLERANCE = "tst.coherence.tolerance";
  /** Comma-separated lowercase fragments of digest algorithm names the policy refuses. */
  public static final String HASH_ALGORITHM_CONSTRAINTS = "hash.algorithm.constraints";

  private final Properties properties_;

  /**
   * Reads the policy at the given location.
   * @param location the configuration file, or a folder holding svaconfig.properties
   */
  public PolicyConfiguration(File location) {
    // Follows the same location rules and read errors as the library configuration.
    properties_ = LibraryConfiguration.load(LibraryConfiguration.file(location));
  }

  /**
   * Returns a number setting.
   * @param key the setting
   * @return the number, 0 if absent
   */
  public int getInt(String key) {
    // An absent key gives 0. A value that is not a whole number throws NumberFormatException.
    return Integer.parseInt(properties_.getProperty(key, "0").trim());
  }

  /**
   * Returns a list setting.
   * @param key the setting
   * @return the comma-separated items, trimmed; empty if absent
   */
  public List<String> getList(String key) {
    List<String> result = new ArrayList<String>();
    // Example: "md5, sha1,," gives [md5, sha1]. Blank items are dropped, and an absent key gives
    // an empty list.
    for (String s : properties_.getProperty(key, "").split(",")) {
      if (!s.trim().isEmpty()) {
        result.add(s.trim());
      }
    }
    return result;
  }
}
