/*
 * Issue-list filter that chooses a list editor, describes itself with the negation flag inverted,
 * and builds results through ResultFactory.
 */
package app.issue;

import java.util.Collections;
import java.util.List;

class IssueListModel extends ValueFilter {
  public IssueListModel(Artifact target) {
    super(target);
  }

  @Override
  public QueryClause createEditor(FilterOperator operator, ColumnValue singleValue, Artifact target, boolean isBase, boolean unused) {
    // The single value seeds the editor only when it is non-null and not the same field as this
    // filter's value; otherwise the editor starts empty. LinkListEditor is used only for a base
    // clause with unused false.
    List initial = singleValue != null && !FieldUtils.sameField(singleValue.getFieldValue(), getValue()) ? Collections.singletonList(singleValue) : Collections.emptyList();
    return !unused && isBase ? new LinkListEditor(operator, initial, target) : new ValueListEditor(operator, initial, target);
  }

  @Override
  public String describe(boolean includeNot, boolean unused) {
    return super.describe(!includeNot, unused);
  }

  @Override
  public FilterResult evaluate(List items, Artifact target) {
    return ResultFactory.create(target, items);
  }
}
