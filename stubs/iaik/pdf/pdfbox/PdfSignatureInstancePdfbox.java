// Stand-in for the outside class iaik.pdf.pdfbox.PdfSignatureInstancePdfbox: opens a PDF with PDFBox 3
// and reads its approval signatures and document time stamps with Bouncy Castle.
package iaik.pdf.pdfbox;

import iaik.cms.SignerInfo;
import iaik.pdf.asn1objects.RevocationInfoArchival;
import iaik.pdf.cmscades.CadesSignature;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.CertificateValidationData;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureDetails;
import iaik.pdf.signature.PdfSignatureException;
import iaik.pdf.signature.PdfSignatureInstance;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TSPException;

/**
 * Reads the signatures of a PDF document with PDFBox.
 */
public class PdfSignatureInstancePdfbox implements PdfSignatureInstance {

  private static final ASN1ObjectIdentifier REVOCATION_INFO_ARCHIVAL = new ASN1ObjectIdentifier("1.2.840.113583.1.1.8");

  private PDDocument doc_;
  private final List<PdfSignatureDetails> signatures_ = new ArrayList<PdfSignatureDetails>();

  /** Creates an instance without document. */
  public PdfSignatureInstancePdfbox() {
  }

  @Override
  public void initVerify(String fileName, String password) throws IOException {
    byte[] pdf = Files.readAllBytes(Paths.get(fileName));
    doc_ = Loader.loadPDF(pdf, password);
    signatures_.clear();
    PadesLTVParameters ltv = readDss(doc_.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.DSS));
    try {
      for (PDSignature sig : doc_.getSignatureDictionaries()) {
        String subFilter = sig.getSubFilter();
        byte[] contents = new ASN1InputStream(sig.getContents()).readObject().getEncoded();
        byte[] signedContent = sig.getSignedContent(pdf);
        if ("ETSI.RFC3161".equals(subFilter)) {
          iaik.tsp.TimeStampToken token = new iaik.tsp.TimeStampToken(
              new org.bouncycastle.tsp.TimeStampToken(new CMSSignedData(contents)), signedContent);
          signatures_.add(new DocumentTimestamp(token, ltv));
        } else if (PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED.getName().equals(subFilter)
            || PDSignature.SUBFILTER_ETSI_CADES_DETACHED.getName().equals(subFilter)) {
          signatures_.add(approval(sig, new CadesSignature(contents, new ByteArrayInputStream(signedContent))));
        } else if (PDSignature.SUBFILTER_ADBE_PKCS7_SHA1.getName().equals(subFilter)) {
          signatures_.add(approval(sig, new CadesSignature(contents)));
        }
      }
    } catch (CmsCadesException | CMSException | TSPException e) {
      throw new PdfSignatureException("Cannot read the signatures", e);
    }
  }

  private static ApprovalSignature approval(PDSignature sig, CadesSignature cms) throws IOException {
    SignerInfo signer = cms.getSignerInfos()[0];
    AttributeTable signed = signer.getSignerInformation().getSignedAttributes();
    Calendar signingTime = sig.getSignDate();
    if (signingTime == null) {
      signingTime = Calendar.getInstance();
      Attribute st = signed == null ? null : signed.get(CMSAttributes.signingTime);
      if (st != null) {
        signingTime.setTime(Time.getInstance(st.getAttrValues().getObjectAt(0)).getDate());
      }
    }
    Attribute ria = signed == null ? null : signed.get(REVOCATION_INFO_ARCHIVAL);
    RevocationInfoArchival revocation = ria == null ? null
        : new RevocationInfoArchival(ria.getAttrValues().getObjectAt(0));
    X509Certificate cert = cms.getSignedDataObject().getCertificate(signer.getSignerIdentifier());
    return new ApprovalSignature(cms, revocation, signingTime, cert);
  }

  private static PadesLTVParameters readDss(COSDictionary dss) throws IOException {
    Map<String, CertificateValidationData> vri = new HashMap<String, CertificateValidationData>();
    if (dss == null) {
      return new PadesLTVParameters(data(null, null, null), vri);
    }
    COSDictionary entries = dss.getCOSDictionary(COSName.VRI);
    if (entries != null) {
      for (COSName key : entries.keySet()) {
        COSDictionary e = entries.getCOSDictionary(key);
        if (e != null) {
          vri.put(key.getName(), data(e.getCOSArray(COSName.CERT), e.getCOSArray(COSName.CRL),
              e.getCOSArray(COSName.OCSP)));
        }
      }
    }
    return new PadesLTVParameters(data(dss.getCOSArray(COSName.CERTS), dss.getCOSArray(COSName.CRLS),
        dss.getCOSArray(COSName.OCSPS)), vri);
  }

  private static CertificateValidationData data(COSArray certs, COSArray crls, COSArray ocsps) throws IOException {
    List<X509Certificate> c = new ArrayList<X509Certificate>();
    List<X509CRL> r = new ArrayList<X509CRL>();
    List<OCSPResponse> o = new ArrayList<OCSPResponse>();
    try {
      for (byte[] b : streams(certs)) {
        c.add(new X509Certificate(b));
      }
      for (byte[] b : streams(crls)) {
        r.add(new X509CRL(b));
      }
    } catch (GeneralSecurityException e) {
      throw new PdfSignatureException("Cannot read the DSS dictionary", e);
    }
    for (byte[] b : streams(ocsps)) {
      o.add(new OCSPResponse(b));
    }
    return new CertificateValidationData(c, r, o);
  }

  private static List<byte[]> streams(COSArray array) throws IOException {
    List<byte[]> result = new ArrayList<byte[]>();
    if (array != null) {
      for (int i = 0; i < array.size(); i++) {
        COSBase b = array.getObject(i);
        if (b instanceof COSStream) {
          try (java.io.InputStream in = ((COSStream) b).createInputStream()) {
            result.add(in.readAllBytes());
          }
        }
      }
    }
    return result;
  }

  @Override
  public PdfSignatureDetails[] getSignatures() {
    return signatures_.toArray(new PdfSignatureDetails[0]);
  }

  @Override
  public void closeDocument() throws IOException {
    if (doc_ != null) {
      doc_.close();
    }
  }
}
