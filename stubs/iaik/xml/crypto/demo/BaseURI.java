// Stand-in for the outside class iaik.xml.crypto.demo.BaseURI: turns a file into an absolute URI.
package iaik.xml.crypto.demo;

import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;

import java.io.File;
import java.io.IOException;

/**
 * Builds base URIs.
 */
public final class BaseURI {

  private BaseURI() {
  }

  /**
   * Returns the absolute URI of a file; a folder's URI ends with a slash.
   * @param file the file
   * @return the URI
   * @throws URIException if the file's canonical form cannot be read
   */
  public static URI file2AbsoluteURI(File file) throws URIException {
    try {
      return new URI(file.getCanonicalFile().toURI().normalize());
    } catch (IOException e) {
      throw new URIException(e);
    }
  }
}
