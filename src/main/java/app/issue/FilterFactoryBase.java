package app.issue;

import java.util.Collections;
import java.util.List;

/**
 * Presets the fields of a new issue from a selection, such as the conditions of a query, and from
 * the issues it is made for. applyFilter copies the values that the issues share into the
 * selection, applyRestriction drops chosen values that do not fit them, and filterCandidates gives
 * the form's rows with the values that remain preset.
 */
public abstract class FilterFactoryBase {
  protected final ItemSource source;
  protected final String name;
  protected final IssueSelection selection;
  private final boolean exactMatch;

  protected FilterFactoryBase(ItemSource source, String name, IssueSelection selection, boolean exactMatch) {
    this.source = source;
    this.name = name;
    this.selection = selection;
    this.exactMatch = exactMatch;
  }

  /**
   * Whether a single chosen value is preset as it is, rather than with the values under it.
   */
  public boolean isExactMatch() {
    return exactMatch;
  }

  protected abstract List filterCandidates(IssueSelection selection, List list);

  protected abstract IssueSelection applyFilter(IssueSelection selection, List list);

  protected abstract IssueSelection applyRestriction(IssueSelection selection, List list);

  protected abstract IssueValues2 getValueFor(Artifact artifact);

  /**
   * The selection with the value that all the issues have under the operator as the field's one
   * chosen value. It stays as it is when the issues differ in it or have none, and, with
   * keepChosen, when it already restricts the field.
   */
  protected static IssueSelection copyCommonValue(IssueSelection selection, List list, FilterOperator operator,
    Object field, boolean keepChosen)
  {
    if (keepChosen && selection.getPrimary(field) != null)
      return selection;
    CreateRequest common = (CreateRequest) LinkActions.find(operator, list);
    if (common == null)
      return selection;
    FieldValue2 value = (FieldValue2) common.getValue(operator);
    Artifact item = value == null ? null : value.getArtifact();
    return item == null ? selection : Queries.restrict(selection, field, Collections.singleton(item));
  }
}
