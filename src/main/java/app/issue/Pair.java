/*
 * Holds two values as one immutable value that compares and hashes by both.
 */
package app.issue;

import org.almworks.util.Util;

/**
 * An immutable pair of values; either may be null.
 */
public class Pair<A, B> {
  private final A first;
  private final B second;

  protected Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Pair<A, B> create(A first, B second) {
    return new Pair<A, B>(first, second);
  }

  public A getFirst() {
    return first;
  }

  public B getSecond() {
    return second;
  }

  public boolean equals(Object o) {
    // Any Pair, subclass included, is compared by its values, whatever its type parameters.
    if (!(o instanceof Pair))
      return false;
    Pair other = (Pair) o;
    return Util.equals(first, other.first) && Util.equals(second, other.second);
  }

  public int hashCode() {
    // A null half counts as 0: halves hashing to 2 and 3 give 2*31+3 = 65, and (null, 3) gives 3.
    return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
  }

  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
