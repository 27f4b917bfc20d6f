// Stand-in for the outside type iaik.xml.crypto.xades.SigAndRefsTimeStamp: a XAdES time stamp of that kind.
package iaik.xml.crypto.xades;

/**
 * A time stamp over the signature value, the signature time stamps and the validation data references.
 */
public interface SigAndRefsTimeStamp extends XAdESTimeStamp {
}
