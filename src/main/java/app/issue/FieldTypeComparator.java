package app.issue;

import java.util.Comparator;

/**
 * Orders rows by their value of one field: by natural order when the values have one, else by
 * their text; a row without a value comes first.
 */
public class FieldTypeComparator implements Comparator {
  private final FieldType key;

  public FieldTypeComparator(FieldType key) {
    this.key = key;
  }

  public int compare(Object row1, Object row2) {
    Object v1 = row1 instanceof ArtifactValue ? ((ArtifactValue) row1).get(key) : null;
    Object v2 = row2 instanceof ArtifactValue ? ((ArtifactValue) row2).get(key) : null;
    if (v1 == null || v2 == null || v1 instanceof Comparable && v1.getClass().isInstance(v2))
      return Comparisons.compareNullable(v1, v2, true);
    return String.valueOf(v1).compareTo(String.valueOf(v2));
  }
}
