// Stand-in for the outside EC provider iaik.security.ec.provider.ECCelerate: Bouncy Castle inside the
// IAIK stand-in serves EC already, so installing it makes sure that provider is present.
package iaik.security.ec.provider;

import iaik.security.provider.IAIK;

/**
 * The ECCelerate provider.
 */
public final class ECCelerate {

  private ECCelerate() {
  }

  /**
   * Makes EC algorithms available.
   */
  public static void addAsProvider() {
    IAIK.addAsProvider();
  }
}
