package iaik.esi.sva.test.cades;

import iaik.ades.AdESSignature;
import iaik.ades.cades.CAdESSignatureWrapper;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.test.AdESPlugTestUtil;
import iaik.esi.sva.util.SigningTimeStrategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.cmscades.CadesSignature;
import iaik.pki.Configurator;
import iaik.pki.PKIException;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * This class provides test cases for all CAdES examples from the PlugTests (see
 * {@link #data()} for more information)
 * 
 */
@RunWith(Parameterized.class)
public class CAdESTest {

  /**
   * The {@link ValidationObject} which is used for all tests.
   */
  private ValidationObject validation_;

  /**
   * The {@link File} object representing the signature that shall be tested
   */
  private File signatureFile_;

  /**
   * The data the signature is based on, if any
   */
  private File data_;

  /**
   * The name of the file containing the signature
   */
  private String signatureName_;

  /**
   * Main setup method
   * 
   * @throws PKIException
   *           if the initCommon call throws an exception
   */
  @BeforeClass
  public static void oneTimeSetUp() throws PKIException {
    // The common setup and the IAIK provider must be in place before any validation object is
    // created in setUp.
    Configurator.initCommon(null, null);
    IAIK.addAsProvider();
    // The property must be set before the library configuration is constructed on the next line,
    // which may read it.
    System.setProperty("iaik.esi.sva.configuration.location", "svaconfig.cms");
    ValidationFactory.setLibraryConfiguration(new LibraryConfiguration());
  }

  /**
   * Main tear down method
   */
  @AfterClass
  public static void onTimeTearDown() {
  }

  /**
   * Sets up the initial state for this test case
   * 
   * @throws Exception
   *           if the creation of the validation throws an exception
   */
  @Before
  public void setUp() throws Exception {
    // A new long-term validation is created for every test, so state such as the time strategy
    // does not carry over between signatures.
    this.validation_ = ValidationFactory
        .getValidation(ValidationFactory.Validation.LONG_TERM);
  }

  /**
   * Tear down method for this test case
   * 
   * @throws Exception
   *           never thrown
   */
  @After
  public void tearDown() throws Exception {
  }

  /**
   * Sets up the class variables and extracts the correct file name without
   * extension and path.
   * 
   * @param signatureFilePath
   *          the path to the signature as {@link String} parsed by the data
   *          provider
   */
  public CAdESTest(String signatureFilePath) {
    this.signatureFile_ = new File(signatureFilePath);
    this.signatureName_ = this.signatureFile_.getAbsolutePath();
    // This strips everything up to the last '/' and the last four characters, for example
    // ".../Signature-C-1.p7s" becomes "Signature-C-1", and it assumes '/' separators and a
    // four-character extension.
    this.signatureName_ = this.signatureName_.substring(this.signatureName_
        .lastIndexOf('/') + 1, this.signatureName_.length() - 4);
  }

  /**
   * Tests the .p7s signature file (SignedData) against the configured
   * policies. All tested files should therefore pass the validation
   * 
   * @throws Exception
   *           if anything fails during the validation process
   */
  @Test
  public void testSignature() throws Exception {
    // The file length is cast to int, so the file must be under 2 GB; a single read call is also
    // assumed to fill the whole buffer.
    byte[] signature = new byte[(int) this.signatureFile_.length()];
    InputStream fs = new BufferedInputStream(new FileInputStream(
        this.signatureFile_));
    fs.read(signature);
    fs.close();
    CadesSignature sig = null;
    try {
      // data_ is never set in this class, so the branch without detached data is the one that
      // runs.
      if (this.data_ != null) {
        sig = new CadesSignature(signature, new FileInputStream(this.data_));
      } else {
        sig = new CadesSignature(signature);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // If construction fails the test fails here, so sig is not null when it is used below.
      Assert.assertTrue(false);
    }
    SignerInfo[] signerInfos = sig.getSignerInfos();
    SignedDataStream signedData = sig.getSignedDataObject();
    ArrayList<ValidationReport> allReports = new ArrayList<ValidationReport>();
    Date signingTime;
    for (SignerInfo currentSignerInfo : signerInfos) {
      ValidationReport r = new ValidationReport(this.validation_.getName());
      X509Certificate cert = signedData.getCertificate(currentSignerInfo
          .getSignerIdentifier());
      Attribute timeAttribute = currentSignerInfo
          .getSignedAttribute(ObjectID.signingTime);
      // When there is no signingTime attribute, the time is null, and that null is passed to the
      // time strategy and the wrapper.
      if (timeAttribute != null) {
        ChoiceOfTime cot = new ChoiceOfTime(timeAttribute.getValue()[0]);
        signingTime = cot.getDate();
      } else {
        signingTime = null;
      }
      // The strategy is replaced for each signer, so each SignerInfo is validated at its own
      // signing time.
      this.validation_.setTimeStrategy(new SigningTimeStrategy(signingTime));
      AdESSignature wrapper = new CAdESSignatureWrapper(signedData,
          currentSignerInfo, cert, signingTime);
      ValidationData v = new ValidationData(wrapper);
      try {
        this.validation_.validate(v, r);
      } catch (ValidationException e) {
        e.printStackTrace();
      }
      allReports.add(r);
    }
    for (ValidationReport current : allReports) {
      // The test fails if any single signer's report is not SUCCESS.
      if (!current.getStatus().equals(SVAConstants.Status.SUCCESS)) {
        Assert.assertTrue(false);
      }
    }
  }

  /**
   * Writes the results from allReports to a file in the directory "results" in
   * the main folder
   * 
   * @param allReports
   *          the reports to be printed as array list
   */
  private void printResultToFile(ArrayList<ValidationReport> allReports) {
    // This assumes at least one report, since an empty list would throw here, and reports are
    // grouped into folders by the first report's substatus.
    String destination = allReports.get(0).getSubStatus().toString();
    Writer writer = null;
    try {
      File target = new File("results/" + destination);
      if (!target.exists()) {
        target.mkdirs();
      }
      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
          target.getAbsolutePath() + "/" + this.signatureName_ + ".txt"),
          "utf-8"));
      for (int i = 0; i < allReports.size(); ++i) {
        writer.write("Writing report for Signer " + Integer.toString(i + 1)
            + "\n\n" + allReports.get(i).toString() + "\n\n");
      }
    } catch (IOException e) {
    } finally {
      try {
        // If the FileOutputStream could not be opened, writer is still null here and this call
        // throws.
        writer.flush();
        writer.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Provides a list of data points (by calling
   * {@link AdESPlugTestUtil#data(String)}, which can be used to automatically
   * test all CAdES examples from the PlugTest folder
   * 
   * @return a {@link Collection} of all points aka file names which match the
   *         criteria i.e. are CAdES signatures
   */
  @Parameters
  public static Collection<Object[]> data() {
    // Only files ending in ".p7s" become test parameters.
    return AdESPlugTestUtil.data(".p7s");
  }
}
