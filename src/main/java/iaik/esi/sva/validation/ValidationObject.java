/*
 * Runs one signature validation as a chain of steps, each producing a ValidationReport that is
 * appended to the caller's report as a sub-report: signer certificate identification,
 * cryptographic verification, X.509 validation of the signer certificate, then policy acceptance.
 * Each step runs only if the previous one returned SUCCESS. For ADEST and LONG_TERM, time stamps
 * are then checked, and the earliest valid one's time can turn a certificate failure caused by
 * missing proof of existence into a decision. The overall result is copied from whichever step
 * decided it. The policy is fixed at construction, while the time strategy can be replaced.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;
import iaik.ades.pades.PAdESTimeStamps;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.CurrentTimeStrategy;
import iaik.esi.sva.util.ITimeStrategy;
import iaik.esi.sva.util.X509Utils;
import iaik.esi.sva.validation.constraints.Constraint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * One validation process (BASIC, ADEST or LONG_TERM) with its own policy and time strategy.
 */
public class ValidationObject {

  private final ValidationFactory.Validation type_;
  private final ValidationPolicy policy_;
  /**
   * Starts as the current time; setTimeStrategy may replace it, even with null, which
   * getValidationTime treats as now.
   */
  private ITimeStrategy timeStrategy_ = new CurrentTimeStrategy();

  /** A time stamp to check, with its kind and whether the coherence check applies. */
  private record Stamp(TimeStamp ts, String kind, boolean coherence) {
  }

  /**
   * Package-private: instances come from ValidationFactory.getValidation, which builds the policy
   * from the current configuration.
   */
  ValidationObject(ValidationFactory.Validation type, ValidationPolicy policy) {
    type_ = type;
    policy_ = policy;
  }

  /**
   * Returns the name of the validation.
   * @return the name
   */
  public String getName() {
    // Uses the enum constant's name, so LONG_TERM gives "LONG_TERM validation".
    return type_ + " validation";
  }

  /**
   * Sets the strategy that gives the validation time.
   * @param strategy the strategy
   */
  public void setTimeStrategy(ITimeStrategy strategy) {
    // Affects every later getValidationTime call, including those made by constraints such as
    // SigningTimePresentConstraint that hold this object.
    timeStrategy_ = strategy;
  }

  /**
   * Returns the policy of this validation.
   * @return the policy
   */
  public ValidationPolicy getPolicy() {
    return policy_;
  }

  /**
   * Returns the validation time: the time strategy's, or now where it gives none.
   * @return the time
   */
  public Date getValidationTime() {
    // A null strategy and a null time both fall back to the moment of the call, so two calls can
    // return different dates.
    Date t = timeStrategy_ == null ? null : timeStrategy_.getTime();
    return t != null ? t : new Date();
  }

  /**
   * Validates a signature and fills the report with one sub-report per step.
   * @param data the signature, may be null
   * @param report the report to fill
   * @throws ValidationException if the validation cannot be run
   */
  public void validate(ValidationData data, ValidationReport report) throws ValidationException {
    // With nothing to check, the report gets FORMAT_FAILURE directly and no sub-report is added.
    if (data == null || data.getSignature() == null) {
      report.setResult(Status.INVALID, SubStatus.FORMAT_FAILURE, "No signature to validate");
      return;
    }
    AdESSignature sig = data.getSignature();
    // Each step's report is added before its status is tested, so a failed step still appears in
    // the report and the later steps are skipped; step always holds the last step that ran.
    ValidationReport step = add(report, consistency(sig));
    if (ok(step)) {
      step = add(report, crypto(sig));
    }
    if (ok(step)) {
      // The signer certificate is checked at x509Time, which is the earliest valid signature time
      // stamp for an archive-signature policy and the validation time otherwise.
      step = add(report, X509Utils.validate(data.getSignerCert(), x509Time(sig), sig.getCertificateValidationData()));
    }
    if (ok(step)) {
      step = add(report, acceptance(sig));
    }
    // consistency, crypto and acceptance never set these two sub-statuses, so they can only come
    // from the certificate check; only they let a failed basic result go on to the time-stamp
    // checks.
    boolean noPoe = step.getSubStatus() == SubStatus.OUT_OF_BOUNDS_NO_POE
        || step.getSubStatus() == SubStatus.REVOKED_NO_POE;
    ValidationReport result = step;
    // BASIC never looks at time stamps; ADEST and LONG_TERM do when every step succeeded or the
    // certificate failed for missing proof of existence.
    if (type_ != ValidationFactory.Validation.BASIC && (ok(step) || noPoe)) {
      result = withTime(data, report, step, noPoe);
    }
    // The overall result copies the deciding step's status, sub-status and message.
    report.setResult(result.getStatus(), result.getSubStatus(), result.getMessage());
  }

  /** ADEST and LONG_TERM: the time stamps give the best signature time. */
  private ValidationReport withTime(ValidationData data, ValidationReport report, ValidationReport basic,
      boolean noPoe) {
    AdESSignature sig = data.getSignature();
    Date best = null;
    ValidationReport first = null;
    // Every stamp is checked and reported in the order stamps gives, and best ends as the earliest
    // time among the valid ones; for example, valid stamps at 10:00 and 09:00 and an invalid one
    // at 08:00 give 09:00.
    for (Stamp s : stamps(sig, type_ == ValidationFactory.Validation.LONG_TERM)) {
      ValidationReport r = add(report, check(sig, s));
      first = first == null ? r : first;
      if (ok(r) && (best == null || s.ts().getSigningTime().before(best))) {
        best = s.ts().getSigningTime();
      }
    }
    // No time stamps at all: the basic result stands.
    if (first == null) {
      return basic;
    }
    // Stamps exist but none is valid: the first stamp's failure decides, which is the earliest
    // signature time stamp when there is one.
    if (best == null) {
      return first;
    }
    // A data object time stamp later than the best signature time makes the signature INVALID,
    // whatever the basic result was.
    Date oldest = sig.getOldestSignedTimeStamp();
    if (oldest != null && oldest.after(best)) {
      ValidationReport r = add(report, new ValidationReport("Time stamp order"));
      r.setResult(Status.INVALID, SubStatus.TIMESTAMP_ORDER_FAILURE,
          "A data object time stamp (" + oldest + ") is later than the best signature time " + best);
      return r;
    }
    // The basic steps all succeeded, so the time stamps only had to be valid and in order.
    if (!noPoe) {
      return basic;
    }
    // Re-validates the signer certificate at the best time; acceptance was skipped after the first
    // certificate failure, so it runs now and decides if the certificate passes.
    ValidationReport x = add(report, X509Utils.validate(data.getSignerCert(), best, sig.getCertificateValidationData()));
    if (ok(x)) {
      return add(report, acceptance(sig));
    }
    // Still revoked at the best time: the missing proof of existence no longer explains the
    // failure, so the result becomes INVALID with REVOKED.
    if (x.getSubStatus() == SubStatus.REVOKED_NO_POE) {
      x.setResult(Status.INVALID, SubStatus.REVOKED, x.getMessage());
      return x;
    }
    // Any other outcome keeps the first certificate check's result.
    return basic;
  }

  /** The validation time, or for an archive signature the time of its earliest valid time stamp. */
  private Date x509Time(AdESSignature sig) {
    // These check reports are not added to any report, and only signature time stamps are used,
    // even for LONG_TERM.
    Date best = null;
    if (policy_.getX509ValidationContext().isArchiveSignature()) {
      for (Stamp s : stamps(sig, false)) {
        if (ok(check(sig, s)) && (best == null || s.ts().getSigningTime().before(best))) {
          best = s.ts().getSigningTime();
        }
      }
    }
    // Without an archive-signature policy, or without a valid stamp, the validation time is used.
    return best != null ? best : getValidationTime();
  }

  /**
   * Signature stamps get the coherence check; with longTerm, archive stamps and, for PAdES,
   * document stamps follow without it. A null TimeStamps gives an empty list.
   */
  private static List<Stamp> stamps(AdESSignature sig, boolean longTerm) {
    List<Stamp> result = new ArrayList<Stamp>();
    TimeStamps ts = sig.getTimeStamps();
    if (ts != null) {
      add(result, ts.getSignatureTimeStamps(), "Signature", true);
      if (longTerm) {
        add(result, ts.getArchiveTimeStamps(), "Archive", false);
        if (ts instanceof PAdESTimeStamps) {
          add(result, ((PAdESTimeStamps) ts).getDocumentTimeStamps(), "Document", false);
        }
      }
    }
    return result;
  }

  private static void add(List<Stamp> result, Set<TimeStamp> stamps, String kind, boolean coherence) {
    // Copies the set in order to sort it by signing time, with nulls last, so within each kind the
    // earliest stamp comes first.
    List<TimeStamp> sorted = new ArrayList<TimeStamp>(stamps);
    sorted.sort(Comparator.comparing(TimeStamp::getSigningTime, Comparator.nullsLast(Comparator.naturalOrder())));
    for (TimeStamp t : sorted) {
      result.add(new Stamp(t, kind, coherence));
    }
  }

  private static ValidationReport check(AdESSignature sig, Stamp s) {
    TimeStamp ts = s.ts();
    ValidationReport r = new ValidationReport(s.kind() + " time stamp at " + ts.getSigningTime());
    // Stops at the first failure, in this order: hash imprint, token signature, the TSA
    // certificate at the stamp's own time, then coherence for signature stamps only.
    if (!sig.doTimeStampHashValidation(ts)) {
      r.setResult(Status.INVALID, SubStatus.HASH_FAILURE, "The time stamp does not cover the signature");
    } else if (!sig.doTimeStampSignatureValidation(ts)) {
      r.setResult(Status.INVALID, SubStatus.SIG_CRYPTO_FAILURE, "The time-stamp signature does not verify");
    } else {
      // The TSA certificate is validated with the token's own validation data and the signature's.
      ValidationReport x = X509Utils.validate(ts.getSignatureCertificate(), ts.getSigningTime(),
          ts.getSignatureCertificateValidationData(), sig.getCertificateValidationData());
      if (!ok(x)) {
        r.setResult(x.getStatus(), x.getSubStatus(), "TSA certificate: " + x.getMessage());
      } else if (s.coherence() && !sig.doTimeStampCoherenceValidation(ts)) {
        r.setResult(Status.INVALID, SubStatus.TIMESTAMP_ORDER_FAILURE,
            "The signing time or a data object time stamp is later than the time stamp");
      } else {
        r.setResult(Status.SUCCESS, null, "The time stamp is valid");
      }
    }
    return r;
  }

  private static ValidationReport consistency(AdESSignature sig) {
    ValidationReport r = new ValidationReport("Signer certificate");
    try {
      // Missing or non-matching certificate digests give INDETERMINATE, while issuer-serial
      // problems give INVALID with FORMAT_FAILURE.
      sig.doSignatureConsistencyValidation();
      r.setResult(Status.SUCCESS, null, "The signature identifies its signer certificate");
    } catch (NoSignerCertFoundException | NoCertDigestIncludedException | DigestVerificationFailedException e) {
      r.setResult(Status.INDETERMINATE, SubStatus.NO_SIGNER_CERTIFICATE_FOUND, e.getMessage());
    } catch (IssuerSerialNotMatchingException | NoIssuerSerialFoundException e) {
      r.setResult(Status.INVALID, SubStatus.FORMAT_FAILURE, e.getMessage());
    }
    return r;
  }

  private static ValidationReport crypto(AdESSignature sig) {
    ValidationReport r = new ValidationReport("Cryptographic verification");
    try {
      // Signed data that cannot be found gives INDETERMINATE; a wrong data digest or signature
      // value gives INVALID.
      sig.doCryptographicVerification();
      r.setResult(Status.SUCCESS, null, "The signed data and the signature value verify");
    } catch (NoSignedObjectFoundException e) {
      r.setResult(Status.INDETERMINATE, SubStatus.SIGNED_DATA_NOT_FOUND, e.getMessage());
    } catch (ObjectIntegrityCheckFailedException e) {
      r.setResult(Status.INVALID, SubStatus.HASH_FAILURE, e.getMessage());
    } catch (SignatureNotVerifiedException e) {
      r.setResult(Status.INVALID, SubStatus.SIG_CRYPTO_FAILURE, e.getMessage());
    }
    return r;
  }

  private ValidationReport acceptance(AdESSignature sig) {
    ValidationReport r = new ValidationReport("Signature acceptance");
    // Digest algorithm fragments are checked first, then the signature constraints in list order;
    // the first failure ends the step, and empty lists give SUCCESS.
    for (String fragment : policy_.getHashAlgorithmConstraints()) {
      if (!sig.doHashingAlgorithmConstraintCheck(fragment)) {
        r.setResult(Status.INVALID, SubStatus.CRYPTO_CONSTRAINTS_FAILURE,
            "A digest algorithm is refused by the policy: " + fragment);
        return r;
      }
    }
    for (Constraint c : policy_.getSignatureConstraints()) {
      if (!c.isSatisfied(sig)) {
        r.setResult(Status.INVALID, SubStatus.SIG_CONSTRAINTS_FAILURE, "Constraint fails: " + c.getName());
        return r;
      }
    }
    r.setResult(Status.SUCCESS, null, "The signature meets the policy");
    return r;
  }

  /**
   * Returns the step so callers can add it and test it in one expression.
   */
  private static ValidationReport add(ValidationReport report, ValidationReport step) {
    report.addSubValidationReport(step);
    return step;
  }

  /**
   * A report with no result set has a null status and counts as a failure.
   */
  private static boolean ok(ValidationReport r) {
    return r.getStatus() == Status.SUCCESS;
  }
}
