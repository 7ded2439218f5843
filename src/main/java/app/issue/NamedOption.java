/*
 * Option built from a project record: a numeric id, a name, and the project key used as a
 * description. Rendering shows the name, then the description in parentheses, in a color blended
 * halfway between the cell's foreground and background. Equality and the hash use only the id and
 * name, so two options that differ only in description are equal.
 */
package app.issue;

public class NamedOption extends OptionItem implements Renderable {
  private final String name;
  private final String description;
  private final int id;

  /**
   * Returns null when the id is absent or not an integer; for example, "12" parses, while "abc" or
   * a missing id makes parseInt throw NumberFormatException.
   */
  public static NamedOption fromRecord(FieldValues r) {
    int _id;
    try {
      _id = Integer.parseInt((String)r.get(ProjectFields.ID));
    } catch (NumberFormatException e) {
      return null;
    }
    String _name = (String)r.get(ProjectFields.NAME);
    String _description = (String)r.get(ProjectFields.PROJECT_KEY);
    return new NamedOption(_id, _name, _description);
  }

  private NamedOption(int id, String name, String description) {
    this.id = id;
    this.name = name;
    this.description = description;
  }

  public void render(TextCanvas context, CellState dc) {
    context.appendText(name);
    // A null or empty description adds no segment, so only the name is shown.
    if (description != null && !description.isEmpty()) {
      final TextSegment e = context.addSegment();
      e.setForeground(ColorUtil.blend(dc.getForeground(), dc.getBackground(), 0.5f));
      e.appendText(" (" + description + ")");
    }
  }

  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  public int getId() {
    return id;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NamedOption that = (NamedOption) o;

    if (id != that.id) return false;
    if (name != null ? !name.equals(that.name) : that.name != null) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = (name != null ? name.hashCode() : 0);
    result = 31 * result + id;
    return result;
  }
}
