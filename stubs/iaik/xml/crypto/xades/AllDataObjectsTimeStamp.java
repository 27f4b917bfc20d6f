// Stand-in for the outside type iaik.xml.crypto.xades.AllDataObjectsTimeStamp: a XAdES time stamp of that kind.
package iaik.xml.crypto.xades;

/**
 * An all-data-objects time stamp.
 */
public interface AllDataObjectsTimeStamp extends XAdESTimeStamp {
}
