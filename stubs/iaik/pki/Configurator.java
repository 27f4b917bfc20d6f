// Stand-in for the outside class iaik.pki.Configurator: installs the IAIK stand-in provider, which
// is all the PKI module needs here.
package iaik.pki;

import iaik.security.provider.IAIK;

/**
 * Initialises the PKI module.
 */
public final class Configurator {

  private Configurator() {
  }

  /**
   * Initialises the common PKI settings.
   * @param config the configuration, unused
   * @param transactionId the transaction id, unused
   * @throws PKIException if initialising fails
   */
  public static void initCommon(Object config, Object transactionId) throws PKIException {
    IAIK.addAsProvider();
  }
}
