package iaik.ades.xades.util;

import iaik.xml.crypto.utils.URIException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.xerces.util.URI.MalformedURIException;

/**
 * Provides methods to transform URIs
 * 
 *
 */
public class URIUtil {

  /**
   * Transforms a file in an absolute URI
   * @param file the file to be transformed
   * @return the URI
   * @throws URIException
   * @throws MalformedURIException
   * @throws URISyntaxException
   */

  public static URI file2AbsoluteURI(File file) throws URIException,
      MalformedURIException, URISyntaxException {

    // The file is held as Object so that toURI and normalize can be looked up and called by
    // reflection.
    Object temp = null;
    Method m = null;

    try {
      // Resolving the canonical file first makes the resulting URI absolute, with no "." or ".."
      // segments.
      file = file.getCanonicalFile();
      temp = file; 
    } catch (IOException ex1) {
      throw new URIException(ex1);
    }        

    try {
      // Use File.toURI() if available, otherwise build the URI by hand
      m = temp.getClass().getMethod("toURI");

      try {
        temp = m.invoke(temp);

        m = temp.getClass().getMethod("normalize");

        try {
          temp = m.invoke(temp);
        } catch (Exception ex) {
          throw new URIException(ex);
        }
      } catch (Exception ex) {
        throw new URIException(ex);
      }
    } catch (NoSuchMethodException ex) {
      String path = file.getPath().trim();

      // On platforms that separate paths with backslashes, they are turned into forward slashes so
      // the URI path is valid.
      if (File.separatorChar == '\\') {
        path = path.replace('\\', '/');
      }

      // A trailing slash marks a directory, which keeps relative resolution against it correct.
      if (file.isDirectory()) {
        path += '/';
      }

      temp = new URI("file", null, path, null, null);
    }

    // Whichever way it was built, the result is rebuilt through java.net.URI from its string form.
    return new URI(temp.toString());
  }

}
