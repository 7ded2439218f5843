/*
 * Single-valued counterpart of the multi-value check. It reports a mismatch when the value is not
 * among the allowed values.
 */
package app.issue;

import java.util.Collection;

final class SingleItemCheck extends AbstractPdmKeyValue<FieldValue2> {
  final FilterOperator source;

  SingleItemCheck(FilterOperator relation, IssueValues2 field, FilterOperator descriptor, AbstractFilter type,
    FilterOperator value)
  {
    super(relation, field, descriptor, type);
    this.source = value;
  }

  @Override
  protected String describeMismatch(FieldValue2 mediaName, Collection sets) {
    if (!sets.contains(mediaName)) {
      String name = nameOf(source);
      name = Messages.text(name);
      String value = mediaName.getName();
      // The report reads like "Priority (Major)"; a value that is contained gives null.
      return name + " (" + value + ')';
    }
    return null;
  }
}
