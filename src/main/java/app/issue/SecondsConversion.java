/*
 * Singleton filter adjuster. It points decimal filters at the remaining-estimate field and
 * converts the hour values held under the three keys into seconds before the base class builds the
 * expression.
 */
package app.issue;

import java.math.BigDecimal;

import org.almworks.util.TypedKey;

class SecondsConversion extends DecimalSplitCalculator {
  static final SecondsConversion INSTANCE = new SecondsConversion();
  private static final BigDecimal SECONDS_PER_HOUR = new BigDecimal("3600");
  private static final boolean assertionsDisabled = !DecimalType.class.desiredAssertionStatus();

  private SecondsConversion() {
  }

  @Override
  public Expression adjustFilter(CommandFactory factory, Artifact artifact, SessionContext session) {
    IssueFieldContext context = DecimalType.instance;
    if (context != null) {
      artifact = context.fieldBindings.remainingEstimateField.getKey2();
      session = this.convertDurations(session);
    } else {
      // The assertion status checked here is DecimalType's. Without a context the assertion fires
      // when enabled; otherwise the original artifact and session pass through unconverted.
      if (!assertionsDisabled) {
        throw new AssertionError();
      }
    }

    return super.adjustFilter(factory, artifact, session);
  }

  private SessionContext convertDurations(SessionContext session) {
    // The keys are rewritten on a new SessionContext built from the given one, not by calling
    // putValue on the caller's session.
    SessionContext copy = new SessionContext(session);
    this.convertKey(copy, firstKey);
    this.convertKey(copy, secondKey);
    this.convertKey(copy, thirdKey);
    return copy;
  }

  private void convertKey(SessionContext session, TypedKey key) {
    BigDecimal decimal = this.readDecimal(session, key);
    if (decimal != null) {
      // For example, a value read as 1.5 becomes "5400.0"; keys with no decimal value stay as they
      // were.
      session.putValue(key, decimal.multiply(SECONDS_PER_HOUR).toPlainString());
    }
  }
}
