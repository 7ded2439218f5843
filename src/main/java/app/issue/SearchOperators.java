/*
 * Declares typed keys that name search operators for single references, substrings, date bounds,
 * numeric comparisons and subsets. It also declares the single method an implementation supplies
 * to build a condition from a field, an artifact, a value and a field handler.
 */
package app.issue;

import org.almworks.util.TypedKey;

interface SearchOperators {
  public static final TypedKey singleRefKey = TypedKey.create("SINGLE_REF");

  public static final TypedKey anySubstringKey = TypedKey.create("ANY_SUBSTRING");
  public static final TypedKey dateAfterKey = TypedKey.create("DATE_AFTER");
  public static final TypedKey dateBeforeKey = TypedKey.create("DATE_BEFORE");

  public static final TypedKey numLessKey = TypedKey.create("NUM_LESS");
  public static final TypedKey numGreaterKey = TypedKey.create("NUM_GREATER");
  public static final TypedKey numEqualsKey = TypedKey.create("NUM_EQUALS");

  public static final TypedKey subsetKey = TypedKey.create("SUBSET");

  BaseMarker createCondition(IssueFieldContext context, CustomFieldAttributes field, Artifact artifact, Object value, CustomFieldHandler fieldAdapter);
}
