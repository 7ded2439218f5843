package app.issue;

import java.util.List;

/**
 * A form row that edits a custom field, with the values that the tree allows; the primary and
 * secondary values are preset when given.
 */
class CustomFieldClause implements QueryClause {
  private final ConfiguredField field;
  private final IssueTree tree;
  private final List primary;
  private final List secondary;

  CustomFieldClause(ConfiguredField field, IssueTree tree, List primary, List secondary) {
    this.field = field;
    this.tree = tree;
    this.primary = primary;
    this.secondary = secondary;
  }

  CustomFieldClause(ConfiguredField field, IssueTree tree) {
    this(field, tree, null, null);
  }

  public ConfiguredField getField() {
    return field;
  }
}
