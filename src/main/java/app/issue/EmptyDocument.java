package app.issue;

/**
 * Edit step with no behaviour of its own. Both constructors defer to ModelHolder.
 */
public class EmptyDocument extends ModelHolder {
  public EmptyDocument() {
    super();
  }

  public EmptyDocument(IssueRequestParams params) {
    super(params);
  }
}
