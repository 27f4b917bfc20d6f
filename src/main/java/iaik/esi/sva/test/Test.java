package iaik.esi.sva.test;

import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationFactory;

import java.util.Date;

/**
 * Implements one Test which was loaded from a test configuration.
 * 
 */
public class Test {

  /**
   * The index of this test in the database
   */
  private int databaseId;

  /**
   * The Configuration which should be set for this test
   */
  private PolicyConfiguration config;

  /**
   * The configuration which determines the content from the
   * {@link LibraryConfiguration} to be used.
   */
  private LibraryConfiguration libraryConfig;

  /**
   * The filename of the signature file
   */
  private String signatureFile;

  /**
   * A bool value which determines whether or not the time stamp found in the
   * signature has to be validated as well.
   */
  private boolean archiveSig;

  /**
   * The signer certificate
   */
  private String signerCert;

  /**
   * The status which is expected for this test.
   */
  private SVAConstants.Status expectedStatus;

  /**
   * The substatus which is expected for this test.
   */
  private SVAConstants.SubStatus expectedSubStatus;

  /**
   * The validation type which should be used for this test
   */
  private ValidationFactory.Validation validationType;

  /**
   * The date on which a signature should have been created to be valid.
   */
  private Date validationDate;

  /**
   * A name for this test.
   */
  private String name;

  /**
   * Determines whether the "Time validation" policy should be applied to this
   * test.
   */
  private boolean enableSigningTimeConstraint;

  /**
   * Creates a new instance of the test.
   * 
   * @param dbId
   *          The index of this test in the database
   * @param config
   *          The Configuration which should be set for this test
   * @param libraryConfig
   *          The configuration which determines the content from the
   *          {@link LibraryConfiguration} to be used.
   * @param signatureFile
   *          The filename of the signature file
   * @param archiveSig
   *          A bool value which determines whether or not the time stamp found
   *          in the signature has to be validated as well.
   * @param signerCert
   *          The signer certificate
   * @param expectedStatus
   *          The status which is expected for this test.
   * @param expectedSubStatus
   *          The substatus which is expected for this test.
   * @param validationType
   *          The validation type which should be used for this test
   * @param name
   *          A name for this test.
   * @param validationDate
   *          The date on which a signature should have been created to be valid
   * @param enableSigningTimeConstraint
   *          Determines whether the "Time validation" policy should be applied
   *          to this test.
   */
  public Test(int dbId, PolicyConfiguration config,
      LibraryConfiguration libraryConfig, String signatureFile,
      boolean archiveSig, String signerCert, SVAConstants.Status expectedStatus,
      SVAConstants.SubStatus expectedSubStatus, ValidationFactory.Validation validationType,
      String name, Date validationDate,
      boolean enableSigningTimeConstraint) {
    // All fields are assigned only here and have no setters, so a Test does not change after it is
    // built.
    this.databaseId = dbId;
    // The configuration is stored as given, and no null check is made on it or on any other
    // reference argument.
    this.config = config;
    this.libraryConfig = libraryConfig;
    this.signatureFile = signatureFile;
    this.archiveSig = archiveSig;
    this.signerCert = signerCert;
    this.expectedStatus = expectedStatus;
    this.expectedSubStatus = expectedSubStatus;
    this.validationType = validationType;
    this.name = name;
    // The Date is stored as given, and getValidationDate hands the same instance back.
    this.validationDate = validationDate;
    this.enableSigningTimeConstraint = enableSigningTimeConstraint;
  }

  /**
   * Returns the database index which was assigned to this test
   * 
   * @return the database index
   */
  public int getDatabaseId() {
    // This returns the database index exactly as it was passed to the constructor.
    return databaseId;
  }

  /**
   * Returns the configuration which shall be set on this test
   * 
   * @return the configuration
   */
  public PolicyConfiguration getConfig() {
    return config;
  }

  /**
   * Returns a configuration which determines the content from the
   * {@link LibraryConfiguration} to be used in this test.
   * 
   * @return the configuration, as determined
   */
  public LibraryConfiguration getLibraryConfig() {
    return libraryConfig;
  }

  /**
   * Returns the file name of the signature file used in this test
   * 
   * @return the file name as string
   */
  public String getSignatureFile() {
    // The value is a file name string, and this class does not resolve it against any folder.
    return signatureFile;
  }

  /**
   * Returns a bool value determining whether or not the time stamp found in the
   * signature has to be validated as well.
   * 
   * @return the value as bool
   */
  public boolean isArchiveSig() {
    // When true, the time stamp found in the signature is to be validated as well.
    return archiveSig;
  }

  /**
   * Returns the signer certificate
   * 
   * @return the value read in as string
   */
  public String getSignerCert() {
    // The certificate is held as a string, and this class does not parse it.
    return signerCert;
  }

  /**
   * Returns the status which is expected for this test
   * 
   * @return the status as {@link SVAConstants.Status}
   */
  public SVAConstants.Status getExpectedStatus() {
    return expectedStatus;
  }

  /**
   * Returns the subStatus which is expected for this test.
   * 
   * @return the subStatus as {@link SVAConstants.SubStatus}
   */
  public SVAConstants.SubStatus getExpectedSubStatus() {
    // The expected substatus is kept separately from the expected status.
    return expectedSubStatus;
  }

  /**
   * Returns the validation type which should be used for this test
   * 
   * @return the type as {@link ValidationFactory.Validation}
   */
  public ValidationFactory.Validation getValidationType() {
    return validationType;
  }

  /**
   * Returns the name of this test.
   * 
   * @return the name as String
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the date on which a signature should have been created to be valid
   * in this test.
   * 
   * @return the date as {@link Date}
   */
  public Date getValidationDate() {
    // This may be null if the test was built without a validation date.
    return validationDate;
  }

  /**
   * Returns a bool which determines whether or not the "Time validation policy"
   * should be applied to this test
   * 
   * @return the bool value
   */
  public boolean isEnableSigningTimeConstraint() {
    // When true, the "Time validation" policy is to be applied to this test.
    return enableSigningTimeConstraint;
  }

}
