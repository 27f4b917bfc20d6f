package iaik.esi.sva;

import java.io.File;

/**
 * Gives the engine and the wrappers the current library configuration and policy.
 */
public final class ConfigurationAdapter {

  /**
   * One shared instance, so every setting below applies to the whole process.
   */
  private static final ConfigurationAdapter INSTANCE = new ConfigurationAdapter();

  private LibraryConfiguration library_;
  private String configFilePath_;
  private PolicyConfiguration override_;

  private ConfigurationAdapter() {
  }

  /**
   * Returns the adapter.
   * @return the adapter
   */
  public static ConfigurationAdapter instance() {
    return INSTANCE;
  }

  /**
   * Sets the library configuration.
   * @param library the configuration
   */
  public void setLibraryConfiguration(LibraryConfiguration library) {
    library_ = library;
  }

  /**
   * Sets the file the policy is read from; without it, the library configuration's file.
   * @param path the file
   */
  public void setConfigFilePath(String path) {
    configFilePath_ = path;
  }

  /**
   * Replaces the policy read from a file.
   * @param policy the policy
   */
  public void overrideFilePolicy(PolicyConfiguration policy) {
    override_ = policy;
  }

  /**
   * Returns the current policy.
   * @return the policy
   */
  public PolicyConfiguration getPolicyConfiguration() {
    // An override set here wins over any configuration file until it is replaced.
    if (override_ != null) {
      return override_;
    }
    // The policy is read from disk again on every call, so changes to the file apply at the next
    // call. The explicit path wins; without it the library configuration must be set.
    return new PolicyConfiguration(configFilePath_ != null ? new File(configFilePath_) : library_.getFile());
  }

  /**
   * Returns the absolute path a library setting names.
   * @param key the setting
   * @return the path, or null if absent
   */
  public String getLibraryPath(String key) {
    // Needs setLibraryConfiguration to have been called first.
    return library_.getPath(key);
  }

  /**
   * Returns a number setting of the policy.
   * @param key the setting
   * @return the number
   */
  public int getInt(String key) {
    // An absent setting gives 0.
    return getPolicyConfiguration().getInt(key);
  }
}
