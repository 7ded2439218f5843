package app.issue;

/**
 * The row that a cell is shown or edited for.
 */
public class EditorParams {
  private final ArtifactValue item;

  public EditorParams(ArtifactValue item) {
    this.item = item;
  }

  public ArtifactValue getItem() {
    return item;
  }
}
