package app.issue;

/**
 * A field on a workflow action's screen: the server's field id and name, and the issue field it
 * stands for, which is null for a custom field.
 */
public class ActionField {
  private final String id;
  private final String name;
  private final IssueField field;

  public ActionField(String id, String name, IssueField field) {
    this.id = id;
    this.name = name;
    this.field = field;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return name;
  }

  public IssueField getField() {
    return field;
  }

  public String toString() {
    return id + "(" + name + (field == null ? "" : ", " + field) + ")";
  }
}
