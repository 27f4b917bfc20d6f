// Stand-in for the outside provider iaik.security.provider.IAIK: a Provider named "IAIK" that holds
// Bouncy Castle's services plus a CertificateFactory "X.509" handing out iaik.x509 objects.
package iaik.security.provider;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The IAIK security provider.
 */
public class IAIK extends Provider {

  private static final long serialVersionUID = 1L;

  /** Creates the provider. */
  public IAIK() {
    // Name and version are fixed here, and the next line copies in every service of Bouncy Castle,
    // unlike the IAIK-JCE provider, which implements its algorithms itself; only the X.509
    // certificate factory below is this provider's own.
    super("IAIK", "1.0", "Stand-in provider on Bouncy Castle");
    putAll(new BouncyCastleProvider());
    put("CertificateFactory.X.509", X509Factory.class.getName());
  }

  /**
   * Installs the provider at the first position, once.
   */
  public static synchronized void addAsProvider() {
    if (Security.getProvider("IAIK") == null) {
      Security.insertProviderAt(new IAIK(), 1);
    }
  }

  /** The certificate factory that returns iaik.x509 certificates and CRLs. */
  public static final class X509Factory extends CertificateFactorySpi {

    @Override
    public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
      return new X509Certificate(in);
    }

    @Override
    public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
      List<Certificate> result = new ArrayList<Certificate>();
      for (Certificate c : sun().generateCertificates(in)) {
        result.add(new X509Certificate(c.getEncoded()));
      }
      return result;
    }

    @Override
    public CRL engineGenerateCRL(InputStream in) throws CRLException {
      return new X509CRL(in);
    }

    @Override
    public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
      List<CRL> result = new ArrayList<CRL>();
      try {
        for (CRL c : sun().generateCRLs(in)) {
          result.add(new X509CRL(new ByteArrayInputStream(((java.security.cert.X509CRL) c).getEncoded())));
        }
      } catch (CertificateException e) {
        throw new CRLException(e);
      }
      return result;
    }

    private static CertificateFactory sun() throws CertificateException {
      try {
        return CertificateFactory.getInstance("X.509", "SUN");
      } catch (NoSuchProviderException e) {
        throw new CertificateException(e);
      }
    }
  }
}
