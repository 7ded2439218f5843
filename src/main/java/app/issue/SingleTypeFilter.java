/*
 * Marker that carries one issue field, fixed at construction and exposed through getType.
 */
package app.issue;

public class SingleTypeFilter extends BaseMarker {
  private final IssueField type;

  public SingleTypeFilter(IssueField type) {
    this.type = type;
  }

  public IssueField getType() {
    return type;
  }

}
