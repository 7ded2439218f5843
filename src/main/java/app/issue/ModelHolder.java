/*
 * Holds an IssueRequestParams model, either a fresh one from the protected constructor or one
 * passed in.
 */
package app.issue;

public abstract class ModelHolder {
  IssueRequestParams model;

  protected ModelHolder() {
    model = new IssueRequestParams();
  }

  public ModelHolder(IssueRequestParams model) {
    this.model = model;
  }

  public IssueRequestParams getModel() {
    return model;
  }
}
