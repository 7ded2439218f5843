package app.issue;

/**
 * Gives the issues that an editor or view currently has selected. It is handed to a custom field's
 * editor as the source of the field's values, which it shows as they are.
 */
public abstract class SelectionSource extends FieldSetSource {
  public abstract IssueSelection getSelection(ObservableHandle handle);

  public Object convert(Object value) {
    return value;
  }
}
