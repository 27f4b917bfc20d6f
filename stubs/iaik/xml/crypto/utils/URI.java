// Stand-in for the outside class iaik.xml.crypto.utils.URI: a thin wrapper over java.net.URI.
package iaik.xml.crypto.utils;

/**
 * An absolute URI.
 */
public class URI {

  private final java.net.URI uri_;

  /**
   * Wraps a URI.
   * @param uri the URI
   */
  public URI(java.net.URI uri) {
    uri_ = uri;
  }

  @Override
  public String toString() {
    return uri_.toString();
  }
}
