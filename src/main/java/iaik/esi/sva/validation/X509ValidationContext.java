package iaik.esi.sva.validation;

/**
 * Settings of the X.509 validation of a policy.
 */
public class X509ValidationContext {

  /**
   * False by default; the signer certificate is then validated at the validation time.
   */
  private boolean archiveSignature_;

  /**
   * Sets whether the signature is an archive signature, whose signer certificate is validated at the
   * time of its earliest valid signature time stamp.
   * @param archiveSignature true for an archive signature
   */
  public void setArchiveSignature(boolean archiveSignature) {
    archiveSignature_ = archiveSignature;
  }

  /**
   * Returns whether the signature is an archive signature.
   * @return true if it is
   */
  public boolean isArchiveSignature() {
    return archiveSignature_;
  }
}
