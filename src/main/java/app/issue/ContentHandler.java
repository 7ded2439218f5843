package app.issue;

/**
 * A filter that shows its result as content of its own, such as the issues that a typed key list
 * names; fillBody puts that content into the panel.
 */
public abstract class ContentHandler implements ItemFilter {
  private final String name;
  private final String description;

  protected ContentHandler(String name, String description) {
    this.name = name;
    this.description = description;
  }

  protected abstract void fillBody(ContentPanel panel);

  protected void clearContent(ContentPanel panel) {
    panel.clear();
  }

  /**
   * Content with a lower weight comes first.
   */
  protected void addContent(ContentPanel panel, Object content, int weight) {
    panel.add(content, weight);
  }

  public String toString() {
    return description == null || description.length() == 0 ? name : name + " (" + description + ")";
  }
}
