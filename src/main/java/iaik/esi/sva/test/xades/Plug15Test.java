/*
 * Builds a XAdES signature from each XML file supplied by data(), runs a long-term validation at
 * the current time, and writes the report as XML next to the input's top folder. The static setup
 * registers the providers and points both the factory and the library configuration at one config
 * file. That setup must run before the first test. The test fails only when the signature cannot
 * be built or an unchecked exception escapes; the report status is printed, not asserted.
 */
package iaik.esi.sva.test.xades;

import iaik.ades.AdESSignature;
import iaik.ades.xades.XAdESSignatureWrapper;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.exception.SignatureUnmarshallingException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.test.AdESPlugTestUtil;
import iaik.esi.sva.util.CurrentTimeStrategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.security.ec.provider.ECCelerate;
import iaik.security.provider.IAIK;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

@RunWith(Parameterized.class)
public class Plug15Test {

    private String file_;
    /**
     * This relative path resolves against the working directory and is used for both the factory
     * config path and the LibraryConfiguration.
     */
    private static final String CONFIG_FILE = "../svaconfig.example";
    
    public Plug15Test(String file) {
        this.file_ = file;

    }
    
    @BeforeClass
    public static void onTimeSetUp(){
        IAIK.addAsProvider();
        ECCelerate.addAsProvider();
        
        ValidationFactory.setConfigFilePath(CONFIG_FILE);
        ValidationFactory.setLibraryConfiguration(
                new LibraryConfiguration(new File(CONFIG_FILE)));
    }


    @Test
    public void testSignature(){
        ValidationObject validation = ValidationFactory
                .getValidation(ValidationFactory.Validation.LONG_TERM);

        ValidationReport r = new ValidationReport(validation
                .getName());
        AdESSignature sig = null;
        try {
        	
            try (FileInputStream in = new FileInputStream(file_)) {
                sig = new XAdESSignatureWrapper(in, null);
            }
        } catch (IOException | SignatureUnmarshallingException e) {
            // Fails at once on an unreadable file or an unmarshalling error, so validation never
            // sees a null signature.
            Assert.assertTrue("Fail during signature building", false);
        }
        
        ValidationData v = new ValidationData(sig);
        // Unlike the PAdES test, the signature is judged at the moment the test runs.
        validation.setTimeStrategy(new CurrentTimeStrategy());
        try {
            validation.validate(v, r);
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        try {
        	// Takes the text after the last "./" and expects at least three path segments. For
        	// example, "x/./A/B/C.xml" gives "A/B/C.xml" and the output file
        	// user.dir/A/SECU/Verification_of_B_C.xml. Without "./", lastIndexOf gives -1, so only
        	// the first character is dropped.
        	String splitedFileName = file_.substring(file_.lastIndexOf("./") + 2);
        	String[] splits = splitedFileName.split("/");
			r.toXMLFile(new File(System.getProperty("user.dir") + "/" + splits[0] + "/SECU/"  + "Verification_of_" + splits[1] + '_' + splits[2]));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
        System.out.println(r);
    
    }
    
    
    @Parameters
    public static Collection<Object[]> data() {
        return AdESPlugTestUtil.data(".xml");
    }
    

}
