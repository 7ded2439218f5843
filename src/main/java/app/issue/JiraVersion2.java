/*
 * Holds a major.minor version, parses it from text, compares versions and saves it to storage
 * under two integer keys.
 */
package app.issue;

import java.util.Arrays;

import org.almworks.util.Log;

public final class JiraVersion2 {

  private final int[] parts;

  private static final String majorKey = "jvermaj";
  private static final String minorKey = "jvermin";

  public JiraVersion2(int[] parts) {
    // Both parts must be non-negative; the array is kept as given.
    assert parts.length == 2;
    if (parts[0] < 0 || parts[1] < 0)
      throw new IllegalArgumentException("JiraVersion " + Arrays.toString(parts));
    this.parts = parts;
  }

  public boolean isAtLeast(JiraVersion2 other) {
    // Compares the major part first, then the minor, e.g. 4.2 is at least 4.1, and 3.9 is before
    // 4.0.
    return parts[0] > other.parts[0] || (parts[0] == other.parts[0] && parts[1] >= other.parts[1]);
  }

  public boolean isBefore(JiraVersion2 other) {
    return !isAtLeast(other);
  }

  public static JiraVersion2 parse(String s) {
    int[] parts = new int[] { -1, 0 };
    try {
      int idx = s.indexOf(".");
      // Exactly one dot is required: "4.2" gives 4 and 2, while "4", "4.2.1" or a non-numeric part
      // such as "4." becomes an IllegalArgumentException.
      if (idx >= 0 && s.indexOf(".", idx + 1) < 0) {
        parts[0] = Integer.parseInt(s.substring(0, idx));
        parts[1] = Integer.parseInt(s.substring(idx + 1, s.length()));
        return new JiraVersion2(parts);
      } else {
        throw new IllegalArgumentException("internal error: expected major-minor jira version, got: " + s);
      }
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("internal error: expected major-minor jira version, got: " + s, e);
    } catch (IndexOutOfBoundsException e) {
      throw new IllegalArgumentException("internal error: expected major-minor jira version, got: " + s, e);
    }
  }

  public void save(Storage to) {
    Persistence.writeInt(to, majorKey, parts[0]);
    Persistence.writeInt(to, minorKey, parts[1]);
  }

  public static JiraVersion2 restore(Storage from) {
    try {
      // A missing key reads as -1, which the constructor rejects, so an absent version restores as
      // null.
      return new JiraVersion2(new int[] { Persistence.readInt(from, majorKey, -1), Persistence.readInt(from, minorKey, -1) });
    } catch (IllegalArgumentException e) {
      Log.warn("Could not restore JIRA version: " + e);
      return null;
    }
  }

  @Override
  public int hashCode() {
    // Equality and hash follow the two parts.
    return Arrays.hashCode(parts);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj instanceof JiraVersion2) {
      JiraVersion2 other = (JiraVersion2) obj;
      return Arrays.equals(parts, other.parts);
    }
    return false;
  }

  @Override
  public String toString() {
    return "JIRA version " + parts[0] + "." + parts[1];
  }
}
