// Stand-in for the outside class iaik.tsp.MessageImprint: wraps Bouncy Castle's MessageImprint.
package iaik.tsp;

import iaik.asn1.structures.AlgorithmID;

/**
 * The message imprint of a time-stamp token: a hash algorithm and a hash.
 */
public class MessageImprint {

  private final org.bouncycastle.asn1.tsp.MessageImprint imprint_;

  /**
   * Wraps a Bouncy Castle message imprint.
   * @param imprint the imprint
   */
  public MessageImprint(org.bouncycastle.asn1.tsp.MessageImprint imprint) {
    imprint_ = imprint;
  }

  /**
   * Returns the hash algorithm.
   * @return the algorithm
   */
  public AlgorithmID getHashAlgorithm() {
    return new AlgorithmID(imprint_.getHashAlgorithm());
  }
}
