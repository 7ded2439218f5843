/*
 * Checks a field that holds a collection of values against the allowed values. On a mismatch it
 * reports the field's display text together with the offending value.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;

final class MultiValueCheck extends AbstractPdmKeyValue<Collection> {
  final FilterOperator source;

  MultiValueCheck(FilterOperator relation, IssueValues2 field, FilterOperator descriptor, AbstractFilter type, FilterOperator queryText) {
    super(relation, field, descriptor, type);
    this.source = queryText;
  }

  @Override
  protected String describeMismatch(Collection mediaName, Collection sets) {
    Collection mismatch = CollectionUtil.mismatches(mediaName, sets);
    if (!mismatch.isEmpty()) {
      Iterator i = mismatch.iterator();
      String string = ((FieldValue2) i.next()).getName();
      // A single mismatch shows its own name, such as "Component (Backend)"; two or more show
      // "multiple values".
      if (i.hasNext()) string = "multiple values";
      String name = nameOf(source);
      name = Messages.text(name);
      return name + " (" + string + ')';
    }
    // Null means that every value matched.
    return null;
  }
}
