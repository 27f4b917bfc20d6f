package iaik.ades;

/**
 * The type of an advanced electronic signature.
 */
public enum AdESSignatureType {
  /** A CMS signature (PAdES signatures are of this type too). */
  CAdES,
  /** An XML signature. */
  XAdES
}
