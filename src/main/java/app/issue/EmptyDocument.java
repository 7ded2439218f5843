package app.issue;

/**
 * Edit step with no behaviour of its own. Both constructors defer to EditStep.
 */
public class EmptyDocument extends EditStep {
  public EmptyDocument() {
    super();
  }

  public EmptyDocument(IssueRequestParams params) {
    super(params);
  }
}
