package iaik.esi.sva;

/**
 * The results a validation gives (ETSI TS 102 853).
 */
public final class SVAConstants {

  /**
   * Only the nested enums are used, and this constructor prevents instances. X509Utils reports
   * SUCCESS without a sub-status, or INDETERMINATE with NO_CERTIFICATE_CHAIN_FOUND,
   * OUT_OF_BOUNDS_NO_POE or REVOKED_NO_POE.
   */
  private SVAConstants() {
  }

  /** The main status of a validation. */
  public enum Status {
    /** The signature is valid. */
    SUCCESS,
    /** The signature is invalid. */
    INVALID,
    /** The signature can be neither confirmed nor refuted. */
    INDETERMINATE
  }

  /** Why a validation did not succeed. */
  public enum SubStatus {
    /** The signature cannot be read. */
    FORMAT_FAILURE,
    /** The signer certificate cannot be identified. */
    NO_SIGNER_CERTIFICATE_FOUND,
    /** Signed data cannot be found. */
    SIGNED_DATA_NOT_FOUND,
    /** Signed data was changed. */
    HASH_FAILURE,
    /** The signature value does not verify. */
    SIG_CRYPTO_FAILURE,
    /** No path to a trusted certificate can be built. */
    NO_CERTIFICATE_CHAIN_FOUND,
    /** A certificate is not valid at the validation time. */
    OUT_OF_BOUNDS_NO_POE,
    /** A certificate was revoked, and nothing proves the signature existed before. */
    REVOKED_NO_POE,
    /** The signer certificate was revoked before the signature existed. */
    REVOKED,
    /** An algorithm is refused by the policy. */
    CRYPTO_CONSTRAINTS_FAILURE,
    /** A signature constraint of the policy fails. */
    SIG_CONSTRAINTS_FAILURE,
    /** Times of the signature and its time stamps are not in order. */
    TIMESTAMP_ORDER_FAILURE
  }
}
