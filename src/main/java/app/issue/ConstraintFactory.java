package app.issue;

import java.math.BigDecimal;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Builds the search filter of a number field from the search form, which keeps its entries as
 * text in a session: the exact value under valueKey (firstKey), and the lower and upper bounds
 * of a range under secondKey and thirdKey.
 */
class ConstraintFactory {
  static final TypedKey valueKey = TypedKey.create("numberValue");
  static final TypedKey firstKey = valueKey;
  static final TypedKey secondKey = TypedKey.create("numberFrom");
  static final TypedKey thirdKey = TypedKey.create("numberTo");

  /**
   * The items whose number lies within the bounds that the session holds; ALL when it holds none.
   */
  public FilterResult createFilter(Artifact field, SessionContext context) {
    List parts = Collections15.arrayList();
    BigDecimal from = readDecimal(context, secondKey);
    if (from != null)
      parts.add(NumberFilters.lowerBound(field, from));
    BigDecimal to = readDecimal(context, thirdKey);
    if (to != null)
      parts.add(NumberFilters.upperBound(field, to));
    return parts.isEmpty() ? FilterResult.ALL : Filters.combine((FilterResult[]) parts.toArray(new FilterResult[parts.size()]));
  }

  /**
   * The same filter as a condition on stored items; EMPTY when it lets every item through.
   */
  public Expression adjustFilter(CommandFactory factory, Artifact artifact, SessionContext session) {
    FilterResult filter = createFilter(artifact, session);
    return filter instanceof Expression ? (Expression) filter : Expression.EMPTY;
  }

  /**
   * The number entered under the key; null when there is none or it is not a number.
   */
  protected BigDecimal readDecimal(SessionContext context, TypedKey key) {
    Object value = context.getValue(key);
    if (value instanceof BigDecimal)
      return (BigDecimal) value;
    String text = value == null ? "" : value.toString().trim();
    if (text.length() == 0)
      return null;
    try {
      return new BigDecimal(text);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
