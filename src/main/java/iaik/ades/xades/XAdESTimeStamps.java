package iaik.ades.xades;

import iaik.ades.TimeStamps;

/**
 * The time stamps of a XAdES signature.
 */
public interface XAdESTimeStamps extends TimeStamps {
}
