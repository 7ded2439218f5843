/*
 * Creates user entries from typed text. createValue builds a column value from the name alone.
 * createUserText returns null when there is no core context, when creation yields nothing, or when
 * interrupted.
 */
package app.issue;

import org.almworks.util.Log;

class UserTextFactory extends ValueFactory {
  final UserGroupField owner;

  UserTextFactory(UserGroupField userGroupField) {
    this.owner = userGroupField;
  }

  public boolean matchesName(FieldValue2 value, String name) {
    // Case is ignored and only the typed name is trimmed, so " bob " matches "Bob", but a stored
    // name with spaces does not match.
    return value.getName().equalsIgnoreCase(name.trim());
  }

  @Override
  public FieldValue2 createValue(String name) {
    return new ColumnValue(null, name, SortKey.of(name), name, null);
  }

  public FieldValue createUserText(String name, IssueSource database) {
    Artifact artifact = null;
    try {
      JiraContext container = database.getCoreContext();
      if (container == null)
        return null;
      IssueStore store = container.getDisplayOptions();
      artifact = owner.createText(name, store);
    } catch (InterruptedException e) {
      Log.warn("cannot create user text", e);
      // The interrupt flag is set again so that callers further up still see the interruption.
      Thread.currentThread().interrupt();
    }
    return artifact == null ? null : artifact.getFieldValue();
  }
}
