/*
 * Validates every approval signature in one PDF per parameterized run and checks the result
 * against the file's path. JUnit creates one instance for each path from data(). testSignature
 * opens the PDF and splits its signature entries into approval signatures and document timestamps.
 * It then wraps each approval signature with its CMS data, revocation data and all of the document
 * timestamps, and runs a long-term validation at that signature's own signing time. The opened
 * signature instance is kept in a field so tearDown can close it after each run.
 */
package iaik.esi.sva.test.pades;

import iaik.ades.pades.PAdESSignatureWrapper;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.test.AdESPlugTestUtil;
import iaik.esi.sva.util.SigningTimeStrategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.asn1objects.RevocationInfoArchival;
import iaik.pdf.cmscades.CadesSignature;
import iaik.pdf.pdfbox.PdfSignatureInstancePdfbox;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureDetails;
import iaik.pdf.signature.PdfSignatureInstance;
import iaik.pki.Configurator;
import iaik.pki.PKIException;
import iaik.security.provider.IAIK;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

@RunWith(Parameterized.class)
public class PAdESTest {

    private ValidationObject validation_;
    private String signatureFilePath_;
    private PdfSignatureInstance signatureInstance_;

    /**
     * Runs once before any parameterized run: the provider and the library configuration must be
     * registered before a validation object is requested.
     */
    @BeforeClass
    public static void oneTimeSetUp() throws PKIException{
        Configurator.initCommon(null, null);
        IAIK.addAsProvider();

      //set the name of the directory containing the configuration files
        System.setProperty("iaik.esi.sva.configuration.location", "pdfconfig");
        //set the LibraryConfiguration
        ValidationFactory.setLibraryConfiguration(new LibraryConfiguration());
    }

    @AfterClass
    public static void onTimeTearDown() {
    }

    @Before
    public void setUp() throws Exception {
        // This object is replaced for each approval signature inside testSignature, so a PDF with
        // no approval signatures never uses it.
        validation_ = ValidationFactory
                .getValidation(ValidationFactory.Validation.LONG_TERM);
    }

    @After
    public void tearDown() throws Exception {
        // Closed here so that a failing signature does not leave the document open.
        if (this.signatureInstance_ != null) {
            this.signatureInstance_.closeDocument();
        }
    }
  
    public PAdESTest(String signatureFilePath) {
       this.signatureFilePath_ = signatureFilePath;
    }
      
    @Test
    public void testSignature() throws Exception {
        this.signatureInstance_ = new PdfSignatureInstancePdfbox();
        this.signatureInstance_.initVerify(signatureFilePath_, null);
        // Any entry that is not an ApprovalSignature is cast to DocumentTimestamp in the loop
        // below, so every other kind of entry would raise a ClassCastException.
        PdfSignatureDetails[] details = this.signatureInstance_.getSignatures();
        List<ApprovalSignature> sigApps = new ArrayList<ApprovalSignature>();
        List<DocumentTimestamp> docStamps = new ArrayList<DocumentTimestamp>();
        
        for (PdfSignatureDetails currentDetail : details){
            if (currentDetail instanceof ApprovalSignature){
                sigApps.add((ApprovalSignature) currentDetail);
            } else {
                docStamps.add((DocumentTimestamp) currentDetail);
            }
        }

        for (ApprovalSignature currentApp: sigApps){
            CadesSignature cadesSig = currentApp.getCMSSignature();
            RevocationInfoArchival revocationInfo =  currentApp.getRevocationInformation();
            X509CRL[] crls = null;
            OCSPResponse[] ocsps = null;
            // Without revocation information both arrays are empty rather than null. When the
            // information is present but has no CRLs, copyOf still receives an empty array.
            if (revocationInfo != null){
                Object[] crlObjects = revocationInfo.getCrls();
                if (crlObjects == null) {
                    crlObjects = new X509CRL[0];
                }
                
                // copyOf turns the Object[] into an X509CRL[]; an element of any other type raises
                // ArrayStoreException.
                crls  = Arrays.copyOf(crlObjects, crlObjects.length, X509CRL[].class);
                ocsps = revocationInfo.getOcspResponses();
            } else {
                crls  = new X509CRL[0];
                ocsps = new OCSPResponse[0];
            }
            
            Date signingTime = currentApp.getSigningTime().getTime();
            // Only the first signer info is used, and every approval signature receives the full
            // list of document timestamps from the same file.
            PAdESSignatureWrapper wrapper = new PAdESSignatureWrapper(currentApp, 
                    cadesSig.getSignedDataObject(),
                    cadesSig.getSignerInfos()[0],
                    currentApp.getSignerCertificate(), 
                    signingTime, 
                    crls, 
                    ocsps, 
                    docStamps);
            this.validation_ = ValidationFactory
                    .getValidation(ValidationFactory.Validation.LONG_TERM);
            ValidationReport r = new ValidationReport(this.validation_
                    .getName());
            // The validation time is this signature's signing time, so two signatures in one PDF
            // are each checked at their own time.
            this.validation_.setTimeStrategy(new SigningTimeStrategy(signingTime));
            ValidationData v = new ValidationData(wrapper);
            try {
                // A ValidationException is only printed, and the assertion below still runs on
                // whatever status the report holds.
                this.validation_.validate(v, r);
                System.out.println(r);
            } catch (ValidationException e) {
                e.printStackTrace();
            }
                    
            // Paths containing "/ETSI/" must not reach SUCCESS, and all other paths must. For
            // example, ".../ETSI/a.pdf" with a SUCCESS report fails the test.
            Assert.assertTrue(signatureFilePath_.contains("/ETSI/") ? !r.getStatus().equals(SVAConstants.Status.SUCCESS)
                    : r.getStatus().equals(SVAConstants.Status.SUCCESS));
        }
    }
  
  
    /**
     * Each row returned for the ".pdf" extension must hold one String, which JUnit passes to the
     * constructor as signatureFilePath.
     */
    @Parameters
    public static Collection<Object[]> data() {
        return AdESPlugTestUtil.data(".pdf");
    }
}
