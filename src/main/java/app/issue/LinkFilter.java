package app.issue;

/**
 * A search filter on a link attribute: an item passes when the issue it links to under the
 * attribute is the target issue or lies under it.
 */
public class LinkFilter implements FilterResult {
  private final Artifact attribute;
  private final FieldValue target;

  public LinkFilter(Artifact attribute, FieldValue target) {
    this.attribute = attribute;
    this.target = target;
  }

  public Artifact getAttribute() {
    return attribute;
  }

  public FieldValue getTarget() {
    return target;
  }
}
