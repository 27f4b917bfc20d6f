// Stand-in for the outside class iaik.utils.Util: reads a stream to its end.
package iaik.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream utilities.
 */
public final class Util {

  private Util() {
  }

  /**
   * Reads the stream to its end.
   * @param in the stream
   * @return the bytes read
   * @throws IOException if reading fails
   */
  public static byte[] readStream(InputStream in) throws IOException {
    return in.readAllBytes();
  }
}
