// Stand-in for the outside type iaik.pdf.signature.PdfSignatureDetails: a signature of a PDF.
package iaik.pdf.signature;

/**
 * A signature of a PDF document: an approval signature or a document time stamp.
 */
public interface PdfSignatureDetails {
}
