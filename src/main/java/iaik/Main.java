/*
 * Command-line entry point that validates one signature file against a configuration file and
 * prints the result. It registers the IAIK and ECCelerate providers, loads the library
 * configuration into the validation factory, asks the factory for a validation object, wraps the
 * signature file as an AdES signature, runs the validation into a report and prints that report.
 */
package iaik;

import iaik.ades.AdESSignature;
import iaik.ades.xades.XAdESSignatureWrapper;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.security.ec.provider.ECCelerate;
import iaik.security.provider.IAIK;

import java.io.File;
import java.io.FileInputStream;

public class Main
{
  /**
   * (Input)
   *   args[0]: Path to the configuration file
   *   args[1]: Path to the signature file
   */
  public static void main( String[] args ) throws Exception
  {
    // Exactly two arguments are required; any other count prints usage and returns without
    // validating.
    if(args.length!=2){
      System.out.println( "Usage: java -jar sva.jar <configurationfile> <signaturefile>" );
      return;
    }
    // Providers are registered before the configuration is loaded and any signature is parsed or
    // verified.
    IAIK.addAsProvider();
    ECCelerate.addAsProvider(); 
    // The configuration is set on the factory before the validation object is requested from it.
    ValidationFactory.setLibraryConfiguration( new LibraryConfiguration( new File( args[0] ) ) );
    ValidationObject validation = ValidationFactory.getValidation( ValidationFactory.Validation.ADEST );
    ValidationReport report = new ValidationReport( validation.getName() );
    
    //TODO: change to XAdES or CAdES wrapper
    AdESSignature sig = new XAdESSignatureWrapper(new FileInputStream(args[1]), null);
    ValidationData validationData = new ValidationData( sig );
    // Results are written into the report passed in, not returned.
    validation.validate( validationData, report );

    System.out.println( report );
  }
}
