package iaik.esi.sva;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The library settings of the configuration file: schema, base path and trust store. The location
 * is the file itself or a folder that holds it as svaconfig.properties; relative paths in it resolve
 * against the file's own folder.
 */
public class LibraryConfiguration {

  /** The XSD that XAdES documents are validated against. */
  public static final String XML_SCHEMA_LOCATION = "xml.schema.location";
  /** The folder that relative references in signatures resolve against. */
  public static final String BASE_PATH = "base.path";
  /** The folder of trusted CA certificates (DER or PEM files). */
  public static final String TRUST_STORE_LOCATION = "truststore.location";
  /** The system property that names the configuration location. */
  private static final String LOCATION_PROPERTY = "iaik.esi.sva.configuration.location";

  private final File file_;
  private final Properties properties_;

  /**
   * Reads the configuration at the location the system property names.
   */
  public LibraryConfiguration() {
    // Without the system property, the file is looked up relative to the working directory.
    this(new File(System.getProperty(LOCATION_PROPERTY, "svaconfig.properties")));
  }

  /**
   * Reads the configuration at the given location.
   * @param location the configuration file, or a folder holding svaconfig.properties
   */
  public LibraryConfiguration(File location) {
    // A folder is turned into its svaconfig.properties before loading, so getFile always names the
    // file rather than the folder.
    file_ = file(location);
    properties_ = load(file_);
  }

  /**
   * Returns the configuration file.
   * @return the file
   */
  public File getFile() {
    return file_;
  }

  /**
   * Returns the absolute path a setting names.
   * @param key the setting
   * @return the path, or null if the setting is absent
   */
  public String getPath(String key) {
    String value = properties_.getProperty(key);
    if (value == null) {
      return null;
    }
    File f = new File(value.trim());
    // Trimming drops the trailing spaces that Properties keeps in values. Example: for
    // /etc/sva/svaconfig.properties, "trust " resolves to /etc/sva/trust, and an absolute value
    // stays as it is.
    return (f.isAbsolute() ? f : new File(file_.getAbsoluteFile().getParentFile(), value.trim())).getAbsolutePath();
  }

  static File file(File location) {
    // A path that is not an existing folder is taken as the file itself, so a missing location is
    // reported by load.
    return location.isDirectory() ? new File(location, "svaconfig.properties") : location;
  }

  static Properties load(File file) {
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      p.load(in);
    } catch (IOException e) {
      // This is unchecked, so the constructors need no throws clause. A missing or unreadable file
      // fails here at construction.
      throw new IllegalArgumentException("Cannot read the configuration " + file, e);
    }
    return p;
  }
}
