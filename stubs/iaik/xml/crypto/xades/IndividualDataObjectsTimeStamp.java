// Stand-in for the outside type iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp: a XAdES time stamp of that kind.
package iaik.xml.crypto.xades;

/**
 * An individual-data-objects time stamp.
 */
public interface IndividualDataObjectsTimeStamp extends XAdESTimeStamp {
}
