/*
 * Holds three values, any of which may be null, as one value: equals compares them pairwise
 * through Util.equals, and hashCode mixes their hashes so that equal triples hash alike.
 */
package app.issue;

import org.almworks.util.Util;

/**
 * Three values kept together; equal when all three are equal.
 */
public class Triple {
  private final Object first;
  private final Object second;
  private final Object third;

  protected Triple(Object first, Object second, Object third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public static Triple of(Object first, Object second, Object third) {
    return new Triple(first, second, third);
  }

  public Object getFirst() {
    return first;
  }

  public Object getSecond() {
    return second;
  }

  public Object getThird() {
    return third;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Triple))
      return false;
    Triple that = (Triple) o;
    return Util.equals(first, that.first) && Util.equals(second, that.second) && Util.equals(third, that.third);
  }

  /**
   * A null value counts as 0 and 961 is 31 squared, so hashes 1, 2 and 3 give 1*961 + 2*31 + 3 =
   * 1026.
   */
  public int hashCode() {
    return (first == null ? 0 : first.hashCode()) * 961 + (second == null ? 0 : second.hashCode()) * 31
      + (third == null ? 0 : third.hashCode());
  }

  public String toString() {
    return "(" + first + ", " + second + ", " + third + ")";
  }
}
