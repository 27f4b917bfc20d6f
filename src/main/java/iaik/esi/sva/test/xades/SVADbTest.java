/*
 * Runs one XAdES validation case per Test row loaded from a database through DBTestLoader. Each
 * case first installs its own file policy, library configuration and PKI factory. The case then
 * builds validation data from the signature file, optionally sets a signer certificate, and sets
 * the validation time, archive flag and optional signing-time constraint. The resulting status and
 * sub-status must both equal the expected ones. Because the configuration is global, every case
 * overwrites the previous case's settings, so the cases depend on running one after another in
 * this order.
 */
package iaik.esi.sva.test.xades;

import iaik.ades.AdESSignature;
import iaik.ades.xades.XAdESSignatureWrapper;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.exception.SignatureUnmarshallingException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.test.ITestLoader;
import iaik.esi.sva.test.Test;
import iaik.esi.sva.test.TestTimeStategy;
import iaik.esi.sva.util.X509Utils;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.signature.SigningTimePresentConstraint;
import iaik.pki.PKIException;
import iaik.security.ec.provider.ECCelerate;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

@RunWith(Parameterized.class)
public class SVADbTest extends TestCase{

    private Test test;

    public static void main(String[] args) {
        JUnitCore.runClasses(SVADbTest.class);
    }
    
    public SVADbTest (Test test){
        // The TestCase name is set to the name of the annotated test method.
        this.setName("svatest");
        this.test = test;
    }
    
    @org.junit.Test
    public void svatest() {
        IAIK.addAsProvider();
        ECCelerate.addAsProvider();

        // Turns off all log4j output for the whole JVM from this point on, including any later
        // cases.
        LogManager.getRootLogger().setLevel(Level.OFF); 
        ConfigurationAdapter.instance().overrideFilePolicy(
                test.getConfig());
        ValidationFactory.setLibraryConfiguration(test
                .getLibraryConfig());
        try {
            X509Utils
                    .configurePkiFactory("X509 Chain Validation");
        } catch (PKIException e1) {
            e1.printStackTrace();
        }

        ValidationData v = null;
        try {
            try (FileInputStream in = new FileInputStream(test.getSignatureFile())) {
                AdESSignature sig = new XAdESSignatureWrapper(in, null);
                v = new ValidationData(sig);
            }
        } catch (SignatureUnmarshallingException s) {
            System.err.println(s.getMessage());
        } catch (Exception e) {
            System.err.println("Error while creating validation data");
            assertTrue(false);
            return;
        }

        // Runs only when the row names a signer certificate file and the signature was parsed. A
        // certificate that cannot be read fails the case.
        if (test.getSignerCert() != null && v != null) {
            try (FileInputStream in = new FileInputStream(test.getSignerCert())) {
                v.setSignerCert(new X509Certificate(in));
            } catch (Exception e) {
                System.err.println("Could not read x509 certificate from file");
                assertTrue(false);
                return;
            }
            
        }
        
        ValidationObject validation = ValidationFactory.getValidation(test
                    .getValidationType());
        

        validation.setTimeStrategy(new TestTimeStategy(test.getValidationDate()));
        // The archive flag and the optional constraint change the policy of the validation object
        // just obtained, before validate is called.
        validation.getPolicy().getX509ValidationContext().setArchiveSignature(test.isArchiveSig());

        if (test.isEnableSigningTimeConstraint()){
            validation.getPolicy().getSignatureConstraints().add(new SigningTimePresentConstraint(validation));
        }

        ValidationReport r = new ValidationReport(validation.getName());

        

        try {
            validation.validate(v, r);
        } catch (ValidationException e) {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
        }

        System.out.println("Testname: " + test.getName() + "    Database ID: "
                + test.getDatabaseId());

        // The full report is printed for every validation type except BASIC.
        if (test.getValidationType() != ValidationFactory.Validation.BASIC)
            System.out.println(r);

        // Status and sub-status are compared with ==. Both must match for "Succeeded", and the
        // same two checks are asserted separately below.
        if (r.getStatus() == test.getExpectedStatus() && r.getSubStatus() == test.getExpectedSubStatus())
            System.out.println("Succeeded");
        else {
            System.out.println("Failed");
            System.out.println(r.getStatus() + ", Expected: " + test.getExpectedStatus());
            System.out.println(r.getSubStatus() + ", Expected: " + test.getExpectedSubStatus());
        }
        
        System.out.println("================================================================================");
        assertTrue(r.getStatus() == test.getExpectedStatus());
        assertTrue(r.getSubStatus() == test.getExpectedSubStatus());
    }
    
    @Parameters
    public static Collection<Object[]> data() {
        // Each loaded Test becomes a single-element row, which JUnit passes to the constructor.
        ITestLoader tl = new DBTestLoader();
        Test[] tests = tl.loadTestConfigurations();

        Collection<Object[]> data = new ArrayList<Object[]>();
        for (Test t : tests){
            data.add(new Object[]{t});
        }
        return data;
    }
  
   
}
