// Stand-in for the outside class iaik.xml.crypto.utils.KeySelectorImpl: selects the key of the first
// certificate in KeyInfo, else the KeyValue (JDK XML signature API).
package iaik.xml.crypto.utils;

import java.security.Key;
import java.security.KeyException;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the verification key from KeyInfo.
 */
public class KeySelectorImpl extends KeySelector {

  /** Creates the key selector. */
  public KeySelectorImpl() {
  }

  @Override
  public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
      XMLCryptoContext context) throws KeySelectorException {
    if (keyInfo != null) {
      for (Object o : keyInfo.getContent()) {
        if (o instanceof X509Data) {
          for (Object c : ((X509Data) o).getContent()) {
            if (c instanceof X509Certificate) {
              return result(((X509Certificate) c).getPublicKey());
            }
          }
        }
      }
      for (Object o : keyInfo.getContent()) {
        if (o instanceof KeyValue) {
          try {
            return result(((KeyValue) o).getPublicKey());
          } catch (KeyException e) {
            throw new KeySelectorException(e);
          }
        }
      }
    }
    throw new KeySelectorException("No key found in KeyInfo");
  }

  private static KeySelectorResult result(Key key) {
    return () -> key;
  }
}
