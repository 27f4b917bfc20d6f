// Stand-in for the outside type iaik.xml.crypto.xades.ArchiveTimeStamp: a XAdES time stamp of that kind.
package iaik.xml.crypto.xades;

/**
 * An archive time stamp.
 */
public interface ArchiveTimeStamp extends XAdESTimeStamp {
}
