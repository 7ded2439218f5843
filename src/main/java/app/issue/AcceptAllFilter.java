package app.issue;

/**
 * The item source of a list column that takes the items of every source: it has no id and no item
 * of its own.
 */
class AcceptAllFilter implements ItemSource {
  public String getId() {
    return null;
  }

  public Artifact getItem() {
    return null;
  }
}
