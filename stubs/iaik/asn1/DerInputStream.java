// Stand-in for the outside class iaik.asn1.DerInputStream: reads DER/BER TLVs by hand, so the raw
// content octets of a SEQUENCE or SET are handed on unchanged (Bouncy Castle re-encodes them).
package iaik.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An input stream over DER encoded data that can step into constructed values.
 */
public class DerInputStream extends InputStream {

  private final InputStream in_;

  /**
   * Reads from the given stream.
   * @param in the encoded data
   */
  public DerInputStream(InputStream in) {
    in_ = in;
  }

  @Override
  public int read() throws IOException {
    return in_.read();
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return in_.read(b, off, len);
  }

  @Override
  public void close() throws IOException {
    in_.close();
  }

  /**
   * Reads a SEQUENCE header and returns a stream over its content octets.
   * @return the content stream
   * @throws IOException if the next value is no SEQUENCE
   */
  public DerInputStream readSequence() throws IOException {
    return new DerInputStream(new ByteArrayInputStream(readContent(0x30)));
  }

  /**
   * Reads a SET header and returns a stream over its content octets.
   * @return the content stream
   * @throws IOException if the next value is no SET
   */
  public DerInputStream readSet() throws IOException {
    return new DerInputStream(new ByteArrayInputStream(readContent(0x31)));
  }

  /**
   * Reads an OBJECT IDENTIFIER.
   * @return the identifier
   * @throws IOException if the next value is no OBJECT IDENTIFIER
   */
  public ObjectID readObjectID() throws IOException {
    byte[] content = readContent(0x06);
    ByteArrayOutputStream tlv = new ByteArrayOutputStream();
    tlv.write(0x06);
    writeLength(tlv, content.length);
    tlv.write(content);
    return new ObjectID(ASN1ObjectIdentifier.getInstance(ASN1Primitive.fromByteArray(tlv.toByteArray())));
  }

  private byte[] readContent(int expectedTag) throws IOException {
    int tag = in_.read();
    if (tag != expectedTag) {
      throw new IOException("Unexpected tag " + tag + ", expected " + expectedTag);
    }
    int length = readLength(in_);
    if (length >= 0) {
      return readFully(in_, length);
    }
    // indefinite length: copy nested values up to the end-of-contents octets
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    while (copyValue(in_, out)) {
    }
    return out.toByteArray();
  }

  /** Copies one TLV; returns false on the end-of-contents octets. */
  private static boolean copyValue(InputStream in, ByteArrayOutputStream out) throws IOException {
    int tag = in.read();
    if (tag < 0) {
      throw new IOException("Unexpected end of data");
    }
    int length = readLength(in);
    if (tag == 0 && length == 0) {
      return false;
    }
    out.write(tag);
    if (length >= 0) {
      writeLength(out, length);
      out.write(readFully(in, length));
    } else {
      out.write(0x80);
      while (copyValue(in, out)) {
      }
      out.write(0);
      out.write(0);
    }
    return true;
  }

  private static int readLength(InputStream in) throws IOException {
    int first = in.read();
    if (first < 0) {
      throw new IOException("Unexpected end of data");
    }
    if (first < 0x80) {
      return first;
    }
    if (first == 0x80) {
      return -1;
    }
    int length = 0;
    for (int i = 0; i < (first & 0x7f); i++) {
      int b = in.read();
      if (b < 0) {
        throw new IOException("Unexpected end of data");
      }
      length = (length << 8) | b;
    }
    return length;
  }

  private static void writeLength(ByteArrayOutputStream out, int length) {
    if (length < 0x80) {
      out.write(length);
      return;
    }
    int bytes = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
    out.write(0x80 | bytes);
    for (int i = bytes - 1; i >= 0; i--) {
      out.write(length >>> (8 * i));
    }
  }

  private static byte[] readFully(InputStream in, int length) throws IOException {
    byte[] data = in.readNBytes(length);
    if (data.length != length) {
      throw new IOException("Unexpected end of data");
    }
    return data;
  }
}
