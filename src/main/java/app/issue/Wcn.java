package app.issue;

/**
 * A write counter of the local store: every committed write gets the next number, so a later
 * state compares greater.
 */
public final class Wcn implements Comparable {
  public static final Wcn FIRST = new Wcn(0);

  private final long number;

  public Wcn(long number) {
    this.number = number;
  }

  public int compareTo(Object o) {
    return Long.compare(number, ((Wcn) o).number);
  }

  public boolean equals(Object o) {
    return o instanceof Wcn && ((Wcn) o).number == number;
  }

  public int hashCode() {
    return Long.hashCode(number);
  }

  public String toString() {
    return "wcn:" + number;
  }
}
