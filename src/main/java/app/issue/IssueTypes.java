package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.almworks.util.detach.Lifespan;

/**
 * The issue types that a form offers for the issues it edits, and the check of the chosen one.
 */
class IssueTypes {
  /**
   * The types of the values that apply to the issues' tree held by the context, as the filter
   * accepts them; last first when the context is reversed.
   */
  public static SelectionModel createModel(Lifespan life, Ordering context, IssueValues2 values, AbstractFilter filter) {
    List types = filter.filter(values.collect((IssueTree) context.getValue()));
    if (context.isReverse())
      Collections.reverse(types);
    return SelectionModel.create(life, types, (Object) null);
  }

  /**
   * The error text for the chosen type, or null when it will do: a type must be chosen, and must be
   * one of the allowed ones when they are given.
   */
  public static String checkValue(FilterOperator field, FieldValue2 value, Collection allowed, String notAllowedText) {
    if (value == null || value == FieldValue2.NONE)
      return "Please select " + field.getName();
    if (allowed != null && !allowed.contains(value))
      return notAllowedText != null ? notAllowedText : field.getName() + " '" + value.getName() + "' is not allowed";
    return null;
  }
}
