package app.issue;

import org.almworks.util.Util;

/**
 * Loads the values of a field for one configuration, such as the versions of a project, for the
 * value source that shows them. Loaders of the same field and configuration are equal, so the
 * model resolves them to the same values.
 */
class FieldValueLoader implements ValueLoader {
  final IssueField field;
  final String configId;
  final ValueSource source;

  FieldValueLoader(IssueField field, String configId, ValueSource source) {
    this.field = field;
    this.configId = configId;
    this.source = source;
  }

  public boolean equals(Object o) {
    if (!(o instanceof FieldValueLoader))
      return false;
    FieldValueLoader other = (FieldValueLoader) o;
    return Util.equals(field, other.field) && Util.equals(configId, other.configId);
  }

  public int hashCode() {
    return (field == null ? 0 : field.hashCode()) * 31 + (configId == null ? 0 : configId.hashCode());
  }

  public String toString() {
    return field + "@" + configId;
  }
}
