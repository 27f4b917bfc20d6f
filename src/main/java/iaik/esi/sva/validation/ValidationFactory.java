package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;

/**
 * Creates validations (ETSI TS 102 853 validation processes).
 */
public final class ValidationFactory {

  /** The validation processes. */
  public enum Validation {
    /** Basic validation. */
    BASIC,
    /** Validation of signatures with time (AdES-T). */
    ADEST,
    /** Long-term validation, with archive and document time stamps. */
    LONG_TERM
  }

  private ValidationFactory() {
  }

  /**
   * Sets the library configuration all validations use.
   * @param config the configuration
   */
  public static void setLibraryConfiguration(LibraryConfiguration config) {
    // Goes through the shared adapter instance, so it applies to every validation in the process,
    // not to one.
    ConfigurationAdapter.instance().setLibraryConfiguration(config);
  }

  /**
   * Sets the file the policy is read from.
   * @param path the file
   */
  public static void setConfigFilePath(String path) {
    ConfigurationAdapter.instance().setConfigFilePath(path);
  }

  /**
   * Creates a validation with a policy read from the current configuration.
   * @param validation the process
   * @return a new validation
   */
  public static ValidationObject getValidation(Validation validation) {
    // The policy is built from the configuration as it is at this call, so set the configuration
    // first. Each validation gets its own policy, so constraints added to one never reach another.
    return new ValidationObject(validation,
        new ValidationPolicy(ConfigurationAdapter.instance().getPolicyConfiguration()));
  }
}
