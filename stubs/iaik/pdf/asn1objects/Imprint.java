// Part of the iaik.pdf.asn1objects stand-in: checks a time-stamp token's message imprint against the
// hash of what it covers, then its signature (Bouncy Castle through the iaik.tsp stand-in).
package iaik.pdf.asn1objects;

import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

final class Imprint {

  private Imprint() {
  }

  /** Hashes data with the token's imprint algorithm. */
  static byte[] hash(TimeStampToken token, byte[] data) throws CmsCadesException {
    try {
      return MessageDigest.getInstance(token.toBouncyCastle().getTimeStampInfo().getMessageImprintAlgOID().getId())
          .digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new CmsCadesException("Unknown imprint hash algorithm", e);
    }
  }

  /** Verifies that the token's imprint equals the expected hash and that its signature verifies. */
  static void verify(TimeStampToken token, byte[] expectedImprint, X509Certificate cert)
      throws TspVerificationException, CmsCadesException {
    if (!Arrays.equals(token.toBouncyCastle().getTimeStampInfo().getMessageImprintDigest(), expectedImprint)) {
      throw new TspVerificationException("Message imprint does not match the time-stamped data");
    }
    token.verifyTimeStampToken(cert);
  }
}
