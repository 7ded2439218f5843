/*
 * Holds one comment as an immutable value made of an integer id, its text, a role level and a
 * level. Equality and hashing use all four fields, and nulls compare equal to nulls.
 */
package app.issue;

public class CommentData {
  public static final AbstractFilter DEFAULT_FILTER = new ActiveFilter();

  private final int id;
  private final String text;
  private final String roleLevel;
  private final String level;

  public CommentData(int id, String text, String roleLevel, String level) {
    this.id = id;
    this.text = text;
    this.roleLevel = roleLevel;
    this.level = level;
  }

  /**
   * Any negative id, such as -1, counts as new, while 0 and above do not.
   */
  public boolean isNew() {
    return id < 0;
  }

  public int getId() {
    return id;
  }

  public String getText() {
    return text;
  }

  public String getLevel() {
    return level;
  }

  public String getRoleLevel() {
    return roleLevel;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes exactly means an instance of a subclass never equals a plain CommentData,
    // even with the same fields.
    if (o == null || getClass() != o.getClass()) return false;

    final CommentData that = (CommentData) o;

    if (id != that.id) return false;
    if (!(level != null ? level.equals(that.level) : that.level == null)) return false;
    if (!(roleLevel != null ? roleLevel.equals(that.roleLevel) : that.roleLevel == null)) return false;
    if (!(text != null ? text.equals(that.text) : that.text == null)) return false;

    return true;
  }

  /**
   * Hashes the same four fields that equals compares, so equal objects always get equal hash
   * codes.
   */
  public int hashCode() {
    int result;
    result = id;
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (roleLevel != null ? roleLevel.hashCode() : 0);
    result = 31 * result + (level != null ? level.hashCode() : 0);
    return result;
  }

  public String toString() {
    return "CommentData[" + id + " '" + text + "' RL:" + roleLevel + " L:" + level + ']';
  }
}
