package app.issue;

/**
 * What a plain field, such as a text or a number, offers to searches: a model with no stored
 * values behind it, since the values are typed in.
 */
class SearchValues implements FieldContent {
  private final SearchSource layout;
  private final String label;
  private final String id;
  private final FieldType type;

  private SearchValues(SearchSource layout, String label, String id, FieldType type) {
    this.layout = layout;
    this.label = label;
    this.id = id;
    this.type = type;
  }

  public static FieldContent create(SearchSource layout, String label, String id, FieldType type) {
    return new SearchValues(layout, label, id, type);
  }

  public FieldModel getModel() {
    return TextModels.constant(label);
  }

  /**
   * None: the field has no stored values to pick from.
   */
  public IssueValues2 getSource() {
    return null;
  }

  public String toString() {
    return label + " (" + id + ", " + (type == null ? null : type.getName()) + ", " + layout + ")";
  }
}
