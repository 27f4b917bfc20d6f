// Stand-in for the outside class iaik.asn1.structures.AlgorithmID: wraps a Bouncy Castle
// AlgorithmIdentifier and names it through DefaultAlgorithmNameFinder.
package iaik.asn1.structures;

import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * An algorithm identifier.
 */
public class AlgorithmID {

  private static final DefaultAlgorithmNameFinder FINDER = new DefaultAlgorithmNameFinder();

  private final AlgorithmIdentifier algId_;

  /**
   * Wraps a Bouncy Castle algorithm identifier.
   * @param algId the identifier
   */
  public AlgorithmID(AlgorithmIdentifier algId) {
    algId_ = algId;
  }

  /**
   * Returns the Bouncy Castle identifier.
   * @return the identifier
   */
  public AlgorithmIdentifier toAlgorithmIdentifier() {
    return algId_;
  }

  /**
   * Returns the name of the algorithm, e.g. SHA256 or SHA256WITHRSA; the OID where it has none.
   * @return the name
   */
  public String getName() {
    return FINDER.getAlgorithmName(algId_);
  }

  /**
   * Returns the name under which the JCA implements the algorithm.
   * @return the name, e.g. SHA256
   * @throws NoSuchAlgorithmException if the algorithm is unknown
   */
  public String getImplementationName() throws NoSuchAlgorithmException {
    if (!FINDER.hasAlgorithmName(algId_.getAlgorithm())) {
      throw new NoSuchAlgorithmException("Unknown algorithm " + algId_.getAlgorithm());
    }
    return FINDER.getAlgorithmName(algId_);
  }

  @Override
  public String toString() {
    return getName();
  }
}
