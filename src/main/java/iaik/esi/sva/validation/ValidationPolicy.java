package iaik.esi.sva.validation;

import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.validation.constraints.Constraint;

import java.util.ArrayList;
import java.util.List;

/**
 * The policy of one validation: read from the configuration, extended by its caller.
 */
public class ValidationPolicy {

  /**
   * Archive signature is false until a caller sets it.
   */
  private final X509ValidationContext x509Context_ = new X509ValidationContext();
  /**
   * Empty until callers add constraints. The list itself is returned, so additions apply to this
   * policy's next validate.
   */
  private final List<Constraint> signatureConstraints_ = new ArrayList<Constraint>();
  private final List<String> hashAlgorithmConstraints_;

  /**
   * Creates the policy.
   * @param config the policy configuration
   */
  public ValidationPolicy(PolicyConfiguration config) {
    // Fetched from the configuration only here, when the policy is built.
    hashAlgorithmConstraints_ = config.getList(PolicyConfiguration.HASH_ALGORITHM_CONSTRAINTS);
  }

  /**
   * Returns the settings of the X.509 validation.
   * @return the settings
   */
  public X509ValidationContext getX509ValidationContext() {
    return x509Context_;
  }

  /**
   * Returns the constraints a signature must meet; callers may add to them.
   * @return the constraints
   */
  public List<Constraint> getSignatureConstraints() {
    return signatureConstraints_;
  }

  /**
   * Returns the fragments of digest algorithm names the policy refuses.
   * @return the fragments
   */
  public List<String> getHashAlgorithmConstraints() {
    return hashAlgorithmConstraints_;
  }
}
