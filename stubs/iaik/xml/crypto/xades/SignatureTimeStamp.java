// Stand-in for the outside type iaik.xml.crypto.xades.SignatureTimeStamp: a XAdES time stamp of that kind.
package iaik.xml.crypto.xades;

/**
 * A signature time stamp.
 */
public interface SignatureTimeStamp extends XAdESTimeStamp {
}
