package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Reads a list-valued field of an issue, such as its watchers, as the values that its items stand
 * for, and finds the values that stand for a filter's value.
 */
class ListFieldDelegate extends TypedFieldDelegate {
  private final IssueValues2 values;
  private final Artifact unknownItem;
  private final FilterErrorProcessor errors;

  ListFieldDelegate(FieldType fieldType, FieldType3 factory, Artifact unknownItem, IssueValues2 values,
    FilterErrorProcessor errors, boolean valueDependent)
  {
    super(fieldType, Artifact[].class);
    this.values = values;
    this.unknownItem = unknownItem;
    this.errors = errors;
  }

  /**
   * The values of the field's items, in order; an item that is none of the values stands as the
   * unknown item's value.
   */
  protected List fetchList(IssueFields2 issue, Bindings bindings) {
    Artifact[] items = (Artifact[]) super.evaluate(issue, bindings);
    List result = Collections15.arrayList();
    if (items == null)
      return result;
    for (int i = 0; i < items.length; i++) {
      ColumnValue value = values.getValue(items[i]);
      if (value == null)
        value = values.getValue(unknownItem);
      if (value != null)
        result.add(value);
    }
    return result;
  }

  /**
   * The values named as the value is, among those that the selection allows; the error processor,
   * when there is one, is told of a value that matches none.
   */
  protected List fetchListWithFallback(FieldValue2 value, IssueSelection selection, RenderEnvironment environment) {
    List result = Collections15.arrayList(values.findVariants(value.getName(), selection));
    if (result.isEmpty() && errors != null)
      errors.onError(value, "No value matches " + value.getName());
    return result;
  }
}
