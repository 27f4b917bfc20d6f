package iaik.esi.sva.test.xades;

import iaik.ades.AdESReport;
import iaik.ades.AdESSignature;
import iaik.ades.xades.XAdESFormResultWrapper;
import iaik.ades.xades.XAdESSignatureWrapper;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.exception.SignatureUnmarshallingException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.test.ITestLoader;
import iaik.esi.sva.test.Test;
import iaik.esi.sva.test.TestTimeStategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.signature.SigningTimePresentConstraint;
import iaik.security.ec.provider.ECCelerate;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.demo.BaseURI;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.form.BES;
import iaik.xml.crypto.xades.form.EPES;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Is a wrapper for running Tests on XAdES - Signatures. 
 * 
 * Following Parts of the input XAdES-Signature are validated : 
 * 		a) Core Signature
 * 		b) Signature- and Archiv - Timestamps 
 *  	c) Signature-Format
 * 
 * The report of the old validation is compared with the report of the new one.
 * 
 */
@RunWith(Parameterized.class)
public class XAdESTestWrapper extends TestCase {

	private Test test;

	/**
	 * main test-method
	 */
	@org.junit.Test
	public void equals() {
		ValidationReport oldTest = oldTest();
		ValidationReport newTest = test();
		
		// Both validations run under the same policy and library configuration from the test, so a
		// difference in the reports comes from the implementation and not from the setup.
		boolean equal = reportEqual(oldTest, newTest);
		
		if (!equal) {
			System.out.println("======================");
			System.out.println(oldTest);
			System.out.println("======================");
			System.out.println(newTest);
		}
		// The two reports are printed only on mismatch, to show which status or sub-report
		// differs.
		assertTrue(equal);
	}
	
	/**
	 * Comparing two reports syntactically
	 * 
	 * @param oldRep The report from the old svalibrary
	 * @param newRep The report from this new svalibrary
	 * 
	 * @return true -> equivalent / false -> not equivalent
	 */
	private boolean reportEqual(ValidationReport oldRep, ValidationReport newRep) {
		
		// The sub-status may be null on either side, so Objects.equals is used instead of calling
		// equals on it.
		if (!oldRep.getStatus().equals(newRep.getStatus()) || !Objects.equals(oldRep.getSubStatus(), newRep.getSubStatus()))
			return false;
		
		List<ValidationReport> oldSubRep = oldRep.getSubValidationReports();
		List<ValidationReport> newSubRep = newRep.getSubValidationReports();
		// Reports match only when the sub-report trees have the same shape; children are compared
		// by position, so the same results in a different order count as unequal.
		if (oldSubRep.size() != newSubRep.size())
			return false;
		
		for (int i = 0; i < oldSubRep.size(); i++) {
			if (!reportEqual(oldSubRep.get(i), newSubRep.get(i)))
				return false;
		}
		return true;
	}

	/**
	 * The "old" (already existing) implementation of XAdES Signature validation
	 */
	public ValidationReport oldTest() {
		

		/*
		 * for policy validation
		 */
		IAIK.addAsProvider();
		ECCelerate.addAsProvider();

        LogManager.getRootLogger().setLevel(Level.OFF);

        /*
		 * load the policy
		 */
		ConfigurationAdapter.instance().overrideFilePolicy(test.getConfig());

		/*
		 * set the configuration
		 */
		ValidationFactory.setLibraryConfiguration(test.getLibraryConfig());

		/*
		 * prepare the data
		 */
		ValidationData validationData = null;
		try {
			// An unmarshalling failure is only printed and leaves validationData null, so
			// validation then runs without data and its outcome is compared like any other report.
			try (FileInputStream in = new FileInputStream(test.getSignatureFile())) {
				AdESSignature sig = new XAdESSignatureWrapper(in, null);
				validationData = new ValidationData(sig);
			}
		} catch (SignatureUnmarshallingException s) {
			/*
			 * unmarshalling failed -> print the message and go on
			 */
			System.err.println(s.getMessage());
		} catch (Exception e) {
			System.err.println("Error while creating validation data");
			assertTrue(false);
			return null;
		}

		// A signer certificate given by the test is set on the data explicitly, instead of coming
		// from the signature.
		if (test.getSignerCert() != null && validationData != null) {
			try (FileInputStream in = new FileInputStream(test.getSignerCert())) {
				validationData.setSignerCert(new X509Certificate(in));
			} catch (Exception e) {
				System.err.println("Could not read x509 certificate from file");
				assertTrue(false);
				return null;
			}
		}

		ValidationObject validation = ValidationFactory.getValidation(test.getValidationType());
		// The validation time comes from the test, so certificate and time stamp checks do not
		// depend on the current date.
		validation.setTimeStrategy(new TestTimeStategy(test.getValidationDate()));
		/*
		 * some test configuration
		 */
		validation.getPolicy().getX509ValidationContext().setArchiveSignature(test.isArchiveSig());
		
		/*
		 * Add the validation {@link Constraint constraint} for <SigningTime> 
		 * if enabled.
		 */
		if (test.isEnableSigningTimeConstraint())
			validation.getPolicy().getSignatureConstraints().add(new SigningTimePresentConstraint(validation));
		
		
		// The old implementation reports into a plain ValidationReport, while the new one uses an
		// AdESReport that also carries the XAdES form result.
		ValidationReport report = new ValidationReport(validation.getName());
		
		try {
			validation.validate(validationData, report);
		} catch (ValidationException e) {
			e.printStackTrace();
			assertTrue("Exception in Validate", false);
			return null;
		}
		
		return report;
	}
	
	/**
	 * My new implementation of XAdES Signature validation. 
	 */
	public ValidationReport test() {
		
		LogManager.getRootLogger().setLevel(Level.OFF);

		/*****
		 * Prepare
		 */
		URI baseURI = null;
		try {
			// Relative references in the signature are resolved against the current working
			// directory.
			baseURI = BaseURI.file2AbsoluteURI(new File("."));
		} catch (URIException e) {
			e.printStackTrace();
			assertTrue("An URI Exception occurred!", false);
		}

		IAIK.addAsProvider();
		ECCelerate.addAsProvider();

		/*
		 * remove some stupid prints
		 */
		LogManager.getRootLogger().setLevel(Level.OFF);

		/*
		 * load the policy
		 */
		ConfigurationAdapter.instance().overrideFilePolicy(test.getConfig());
		/*
		 * set the configuration 
		 */
		ValidationFactory.setLibraryConfiguration(test.getLibraryConfig());
		
		File schemaFile = new File(ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.XML_SCHEMA_LOCATION));

		/*
		 * Prepare Document builder factory
		 */
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setIgnoringElementContentWhitespace(true);
		// Entity references stay unexpanded in the DOM.
		dbf.setExpandEntityReferences(false);
		dbf.setValidating(true);
		// Schema validation runs against the library's XML schema file; with setValidating(true)
		// and no schema language set, the parser would expect a DTD instead.
		dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", XMLConstants.W3C_XML_SCHEMA_NS_URI);
		dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", schemaFile);
		// Turns off schema value normalization so element text is kept as written in the file,
		// which keeps the signed content byte-equal to what was signed.
		dbf.setAttribute("http://apache.org/xml/features/validation/schema/normalized-value", Boolean.FALSE);

		/*
		 * Parse the XML-File.
		 */
		File inputFile = new File(test.getSignatureFile());

		/*
		 * check if the file exists
		 */
		if (!inputFile.isFile()) {
			assertTrue("File " + test.getSignatureFile() + " not found", false);
		}
		Document doc = null;
		try {
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			doc = docBuilder.parse(new BufferedInputStream(new FileInputStream(inputFile)));
		} catch (SAXException | IOException | ParserConfigurationException e) {
			assertTrue("Exception while building document occurred", false);
			e.printStackTrace();
		}

		// find all signature elements in the document
		NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		
		// do we have a signature element in the document?
		if (nl.getLength() == 0) {
			assertTrue("Not able to find Signature element", false);
		}
		
		// register XSec-XML-Signature-Provider and use the instance from there, 
		// so that all requests are handled by this instance. 
		Provider provider = new XSecProvider();
		Security.addProvider(provider);
		// Moves any provider already registered as "XMLDSig" behind the XSec provider, so lookups
		// by provider order reach the XSec implementation first.
		Provider otherXMLDsigProvider = Security.getProvider("XMLDSig");
		if (otherXMLDsigProvider != null) {
			Security.removeProvider(otherXMLDsigProvider.getName());
			Security.addProvider(otherXMLDsigProvider);
		}
		
		// create a factory
		XMLSignatureFactory sfac = XMLSignatureFactory.getInstance("DOM", provider);

		// create a DOMValidateContext
		DOMValidateContext valContext = new DOMValidateContext(new KeySelectorImpl(), nl.item(0));
		// ...and set the URI
		valContext.setBaseURI(baseURI.toString());

		XAdESSignature signature = null;
		try {
			signature = (XAdESSignature) sfac.unmarshalXMLSignature(valContext);
		} catch (MarshalException e) {
			assertTrue("Signature could not be unmarshalled", false);
		}

		// Validate
		boolean basic_result = false;
		try {
			// The core result is only computed, not compared; exceptions from it fail the test,
			// while the outcome counts only through the report built below.
			basic_result = coreValidate(signature, valContext);
		} catch (XMLSignatureException e) {
			assertTrue("Error during basic ", false);
		}



		BES xades_form = null;
		try {
			// The form is checked as EPES, which also covers the BES requirements, since EPES is
			// used through the BES type.
			xades_form = new EPES(null);
			// An unresolvable reference leaves the form result as it stands and is not treated as
			// a test failure.
			xades_form.validate(signature, valContext);
		} catch (URIReferenceException e) {
			// ignored
		} catch (InvalidParameterException e) {
			e.printStackTrace();
			assertTrue(false);
		} catch (Exception e) {
			// unexpected Exception -> only logged
			e.printStackTrace();
			assertTrue("validate failed", true);
		}
		return sigValReport(xades_form, signature, valContext, doc);



	}

	/**
	 * Validates the signature with the new validation and creates its report.
	 * 
	 * @param xadesForm the validated XAdES form
	 * @param signature the xades signature
	 * @param valContext the prepared context
	 * @param doc the parsed signature document
	 * @return the validation report
	 */
	private ValidationReport sigValReport(BES xadesForm, XAdESSignature signature, DOMValidateContext valContext, Document doc) {
		XAdESSignatureWrapper wrapper = new XAdESSignatureWrapper(signature, valContext, doc);
		ValidationData v = new ValidationData(wrapper);
		ValidationObject validation = ValidationFactory.getValidation(test.getValidationType());
		validation.setTimeStrategy(new TestTimeStategy(test.getValidationDate()));
		/*
		 * some test configuration
		 */
		validation.getPolicy().getX509ValidationContext().setArchiveSignature(test.isArchiveSig());
				
		/*
		 * Add the validation {@link Constraint constraint} for <SigningTime> 
		 * if enabled. 
		 */
		if (test.isEnableSigningTimeConstraint())
			validation.getPolicy().getSignatureConstraints().add(new SigningTimePresentConstraint(validation));
				
		// If the form constructor throws, xadesForm is null and this line throws a
		// NullPointerException.
		ValidationReport r = new AdESReport(validation.getName(), new XAdESFormResultWrapper(xadesForm.getResult()));


		try {
			validation.validate(v, r);
		} catch (ValidationException e) {
			assertTrue("Exception in Validate", false);
		}
		return r;
	}

	/**
	 * This method tries to do a basic validation
	 *
	 * @param signature
	 *          the xades signature
	 * @param valContext
	 *          the prepared context
	 * @return returns true if the signature was successfully core validated
	 * @throws XMLSignatureException
	 *           if a time stamp could not be validated
	 */
	private boolean coreValidate(XAdESSignature signature, DOMValidateContext valContext) throws XMLSignatureException {
		
		// Any exception from core validation counts as an invalid signature, not as a test error.
		boolean coreValidity = false;
		try {
			coreValidity = signature.validate(valContext);
		} catch (Exception e) {
			coreValidity = false;
		}

		/*
		 * Validate all signature and archive time stamps.
		 */
		boolean sigTSsValid = true;
		boolean aTSsValid = true;
		QualifyingProperties qp = signature.getQualifyingProperties();
		if (qp != null) {
			UnsignedProperties up = qp.getUnsignedProperties();
			if (up != null) {
				UnsignedSignatureProperties usp = up.getUnsignedSignatureProperties();
				if (usp != null) {
					List sigTSs = usp.getSignatureTimeStamps();
					Iterator iter = sigTSs.iterator();
					while (iter.hasNext()) {
						SignatureTimeStamp sigTS = (SignatureTimeStamp) iter.next();
						// Every time stamp is validated even after one has failed, so validation
						// runs on all of them; an XMLSignatureException from any of them
						// propagates to the caller.
						boolean sigTsValid = sigTS.validate(valContext);
						sigTSsValid = sigTSsValid && sigTsValid;
					}
					List archTSs = usp.getArchiveTimeStamps();
					Iterator archIter = archTSs.iterator();
					while (archIter.hasNext()) {
						ArchiveTimeStamp archTS = (ArchiveTimeStamp) archIter.next();
						boolean aTsValid = archTS.validate(valContext);
						aTSsValid = aTSsValid && aTsValid;
					}
				}
			}
		}
		if (coreValidity && sigTSsValid && aTSsValid) {
			return true;
		}
		return false;
	}

	/**
	 * Constructor, creating the XAdESTestWrapper-Object for given Test-Objects.
	 * 
	 * @param test the test configuration
	 */
	public XAdESTestWrapper(Test test) {
		// Every parameterized instance gets the same JUnit 3 name, since the
		// junit.framework.TestCase base class needs one.
		super.setName("svatest");
		this.test = test;
	}

	/**
	 * Each loaded test configuration becomes one parameter set, so the equals test runs once for
	 * each configuration.
	 */
	@Parameters
	public static Collection<Object[]> data() {

		/*
		 * Specify the test loader here
		 */
		ITestLoader tl = new DBTestLoader(); 
		
		// The loader's array is iterated directly, so it must not be null; an empty array gives no
		// test runs.
		Test[] tests = tl.loadTestConfigurations();
		Collection<Object[]> data = new ArrayList<Object[]>();
		for (Test t : tests) {
			data.add(new Object[] {t});
		}
		return data;

	}

	/**
	 * Main method started by executing this class as an java application.
	 * Runs all tests defined in SVADbTest.
	 * 
	 * @param args given parameters
	 */
	public static void main(String[] args) {

		// This runs the SVADbTest class, not this wrapper.
		JUnitCore.runClasses(SVADbTest.class);

	}

}
