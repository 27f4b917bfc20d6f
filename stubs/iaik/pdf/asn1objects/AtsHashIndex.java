// Stand-in for the outside class iaik.pdf.asn1objects.AtsHashIndex: the ATSHashIndex attribute type.
package iaik.pdf.asn1objects;

import iaik.asn1.ObjectID;

/**
 * The ATSHashIndex attribute of an archive-time-stamp-v3.
 */
public final class AtsHashIndex {

  /** The attribute type, 0.4.0.1733.2.5. */
  public static final ObjectID oid = new ObjectID("0.4.0.1733.2.5");

  private AtsHashIndex() {
  }
}
