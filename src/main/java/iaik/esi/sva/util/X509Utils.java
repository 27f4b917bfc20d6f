/*
 * Validates an X.509 certificate offline: validate pools certificates, CRLs and OCSP responses
 * from the given data sets, builds an issuer chain that ends at a certificate from the trust store
 * folder, then checks each chain member's validity period and revocation at the given time. It
 * stops at the first failure with an INDETERMINATE result. The trust store folder is re-read on
 * every validation, so configurePkiFactory only checks that it exists. Issuer and revocation
 * lookups match by name and then confirm with a signature check.
 */
package iaik.esi.sva.util;

import iaik.ades.CertificateValidationData;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pki.Configurator;
import iaik.pki.PKIException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * X.509 validation: path building to the trust store, validity and revocation from the data a
 * signature carries. No network is used.
 */
public final class X509Utils {

  private X509Utils() {
  }

  /**
   * Initialises the PKI module and checks that the trust store can be read.
   * @param name the name of the validation the factory serves
   * @throws PKIException if the trust store cannot be read
   */
  public static void configurePkiFactory(String name) throws PKIException {
    Configurator.initCommon(null, null);
    String store = ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.TRUST_STORE_LOCATION);
    // A missing setting, or a path that is not an existing folder, fails here rather than later
    // showing up as NO_CERTIFICATE_CHAIN_FOUND for every certificate.
    if (store == null || !new File(store).isDirectory()) {
      throw new PKIException("The trust store of " + name + " cannot be read: " + store, null);
    }
  }

  /**
   * Validates a certificate at a time.
   * @param cert the certificate
   * @param time the time
   * @param data the certificates and revocation data to use
   * @return the report of the X.509 validation
   */
  public static ValidationReport validate(X509Certificate cert, Date time, CertificateValidationData... data) {
    ValidationReport r = new ValidationReport("X.509 validation at " + time);
    List<X509Certificate> certs = new ArrayList<X509Certificate>();
    List<X509CRL> crls = new ArrayList<X509CRL>();
    List<OCSPResponse> ocsps = new ArrayList<OCSPResponse>();
    // Null entries in the varargs are skipped, but a non-null entry must return non-null sets and
    // revocation data, or addAll throws.
    for (CertificateValidationData d : data) {
      if (d != null) {
        certs.addAll(d.getCertificateData());
        crls.addAll(d.getRevocationData().getCrlData());
        ocsps.addAll(d.getRevocationData().getOcspData());
      }
    }
    // Null means no trusted certificate was reached; a certificate that is itself in the trust
    // store gives a path of one.
    List<X509Certificate> path = buildPath(cert, certs, trustStore());
    if (path == null) {
      r.setResult(Status.INDETERMINATE, SubStatus.NO_CERTIFICATE_CHAIN_FOUND,
          "No path to a trusted certificate for " + (cert == null ? null : cert.getSubjectX500Principal()));
      return r;
    }
    for (X509Certificate c : path) {
      // Both bounds are inclusive, so a time equal to notBefore or notAfter passes.
      if (time.before(c.getNotBefore()) || time.after(c.getNotAfter())) {
        r.setResult(Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE,
            c.getSubjectX500Principal() + " is not valid at " + time);
        return r;
      }
    }
    // Each certificate is checked with the next one in the path as its issuer; the trusted last
    // certificate has no successor and is not checked, so a path of one runs no revocation check.
    for (int i = 0; i < path.size() - 1; i++) {
      if (isRevoked(path.get(i), path.get(i + 1), time, crls, ocsps)) {
        r.setResult(Status.INDETERMINATE, SubStatus.REVOKED_NO_POE,
            path.get(i).getSubjectX500Principal() + " is revoked at " + time);
        return r;
      }
    }
    r.setResult(Status.SUCCESS, null, "Path of " + path.size() + " certificates to a trusted certificate");
    return r;
  }

  /**
   * A missing folder gives an empty list; files that fail to parse, and subfolders, which
   * FileInputStream cannot open, are skipped.
   */
  private static List<X509Certificate> trustStore() {
    List<X509Certificate> result = new ArrayList<X509Certificate>();
    String store = ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.TRUST_STORE_LOCATION);
    File[] files = store == null ? null : new File(store).listFiles();
    if (files != null) {
      for (File f : files) {
        try (InputStream in = new FileInputStream(f)) {
          result.add(new X509Certificate(in));
        } catch (IOException | GeneralSecurityException e) {
          // not a certificate
        }
      }
    }
    return result;
  }

  /**
   * Each step first stops if the current certificate is itself an anchor, then if an anchor issued
   * it (appending that anchor), and otherwise follows an issuer among the carried certificates. It
   * returns null for a null cert, when no issuer is found, when an issuer is already on the path,
   * or after ten certificates. For example, leaf L issued by carried I, which was issued by anchor
   * R, gives [L, I, R].
   */
  private static List<X509Certificate> buildPath(X509Certificate cert, List<X509Certificate> certs,
      List<X509Certificate> anchors) {
    List<X509Certificate> path = new ArrayList<X509Certificate>();
    X509Certificate current = cert;
    while (current != null && path.size() < 10) {
      path.add(current);
      if (anchors.contains(current)) {
        return path;
      }
      X509Certificate issuer = issuer(current, anchors);
      if (issuer != null) {
        path.add(issuer);
        return path;
      }
      issuer = issuer(current, certs);
      current = issuer == null || path.contains(issuer) ? null : issuer;
    }
    return null;
  }

  /**
   * Candidates are tried in list order; a name match whose key does not verify cert is passed
   * over, so same-named CA certificates resolve to the one that signed.
   */
  private static X509Certificate issuer(X509Certificate cert, List<X509Certificate> candidates) {
    for (X509Certificate c : candidates) {
      if (c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
        try {
          cert.verify(c.getPublicKey());
          return c;
        } catch (GeneralSecurityException e) {
          // another key of the same name
        }
      }
    }
    return null;
  }

  /**
   * A revocation counts only if it is dated at or before time. CRLs must name the issuer and be
   * signed by it, and an OCSP single response must match both the serial and the issuer hashes.
   */
  private static boolean isRevoked(X509Certificate cert, X509Certificate issuer, Date time, List<X509CRL> crls,
      List<OCSPResponse> ocsps) {
    for (X509CRL crl : crls) {
      if (crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
        try {
          crl.verify(issuer.getPublicKey());
          X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
          if (entry != null && !entry.getRevocationDate().after(time)) {
            return true;
          }
        } catch (GeneralSecurityException e) {
          // not signed by the issuer
        }
      }
    }
    for (OCSPResponse ocsp : ocsps) {
      try {
        BasicOCSPResp basic = ocsp.getBasicOCSPResp();
        X509CertificateHolder issuerHolder = new X509CertificateHolder(issuer.getEncoded());
        // Only basic responses signed by the issuer, or by a responder certificate the issuer
        // signed, are consulted.
        if (basic == null || !signedBy(basic, issuerHolder)) {
          continue;
        }
        for (SingleResp single : basic.getResponses()) {
          if (single.getCertID().getSerialNumber().equals(cert.getSerialNumber())
              && single.getCertID().matchesIssuer(issuerHolder, new JcaDigestCalculatorProviderBuilder().build())
              && single.getCertStatus() instanceof RevokedStatus
              && !((RevokedStatus) single.getCertStatus()).getRevocationTime().after(time)) {
            return true;
          }
        }
      } catch (OCSPException | IOException | GeneralSecurityException
          | org.bouncycastle.operator.OperatorCreationException e) {
        // a response that cannot be read tells nothing
      }
    }
    return false;
  }

  /** The issuer signed the response itself or the certificate of the responder it carries. */
  private static boolean signedBy(BasicOCSPResp basic, X509CertificateHolder issuer)
      throws OCSPException, org.bouncycastle.operator.OperatorCreationException, IOException {
    JcaContentVerifierProviderBuilder vb = new JcaContentVerifierProviderBuilder();
    try {
      if (basic.isSignatureValid(vb.build(issuer))) {
        return true;
      }
      for (X509CertificateHolder responder : basic.getCerts()) {
        if (responder.isSignatureValid(vb.build(issuer)) && basic.isSignatureValid(vb.build(responder))) {
          return true;
        }
      }
    } catch (org.bouncycastle.cert.CertException e) {
      // A CertException from any responder check ends the search with false, so the remaining
      // responders are not tried.
      return false;
    } catch (java.security.cert.CertificateException e) {
      // Wrapping as IOException lets isRevoked's catch treat the response as unreadable and move
      // on.
      throw new IOException(e);
    }
    return false;
  }
}
