package app.issue;

import java.math.BigDecimal;

import org.almworks.util.TypedKey;

/**
 * Base of the number custom fields: values are BigDecimal, written and parsed as plain decimal
 * text, and equal when they are numerically equal. Number conversions find the field context of
 * the running connector in instance; the connector sets it when it sets up.
 */
public abstract class DecimalType extends AbstractCustomField2 {
  public static IssueFieldContext instance;

  private static final ValueWriter writer = new ValueWriter() {
    public void write(OutputFormat format, TextSink sink, Object value) {
      if (value != null)
        sink.append(StringUtils2.format((BigDecimal) value));
    }
  };

  /**
   * Splits a searched number into the bounds of a range filter.
   */
  final DecimalSplitCalculator splitCalculator;

  protected DecimalType(TypedKey key) {
    this(key, DecimalSplitCalculator.INSTANCE);
  }

  protected DecimalType(DecimalSplitCalculator splitCalculator) {
    this(ValueTypes.DECIMAL, splitCalculator);
  }

  private DecimalType(TypedKey key, DecimalSplitCalculator splitCalculator) {
    super(key, BigDecimal.class, writer, "NUMBER", textConverter, ColumnWidths.chars(10), null, null, null);
    this.splitCalculator = splitCalculator;
  }

  public static CustomFieldHandler numberEquals() {
    return DecimalFieldSingleton.INSTANCE;
  }

  public static CustomFieldHandler numberRange() {
    return DecimalOperations.DEFAULT;
  }

  /**
   * Estimates are searched in hours and stored in seconds.
   */
  public static CustomFieldHandler originalEstimate() {
    return new DecimalOperations(SecondsConversion.INSTANCE);
  }

  public Renderer getDisplayValue(ConfiguredField field) {
    return Renderer.TEXT;
  }

  public boolean isReadOnly(ConfiguredField field) {
    return false;
  }

  protected String format(BigDecimal value) {
    return StringUtils2.format(value);
  }

  /**
   * Numerically equal values are equal whatever their scale, so 1.0 equals 1.00; two nulls are
   * equal.
   */
  public boolean valuesEqual(BigDecimal value1, BigDecimal value2, ConfiguredField field) {
    if (value1 == null || value2 == null)
      return value1 == value2;
    return value1.compareTo(value2) == 0;
  }
}
