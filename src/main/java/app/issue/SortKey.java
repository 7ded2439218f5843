package app.issue;

import java.util.Arrays;

import org.almworks.util.Util;

/**
 * Sort position of a value: a row of numbers compared one by one, then a text base compared
 * without case. A key that runs out of numbers first sorts first; a missing base sorts first.
 */
public final class SortKey implements Comparable<SortKey> {
  private static final long[] NO_NUMBERS = new long[0];

  private final String base;
  private final long[] numbers;

  private SortKey(String base, long[] numbers) {
    this.base = base;
    this.numbers = numbers;
  }

  public static SortKey of(long number) {
    return new SortKey(null, new long[] {number});
  }

  public static SortKey of(long[] numbers) {
    return new SortKey(null, numbers.clone());
  }

  public static SortKey of(String base) {
    return new SortKey(base, NO_NUMBERS);
  }

  public static SortKey of(long number, String base) {
    return new SortKey(base, new long[] {number});
  }

  public static SortKey of(String base, long[] numbers) {
    return new SortKey(base, numbers.clone());
  }

  /**
   * A number sorts by its value, anything else by its text.
   */
  public static SortKey of(Object value) {
    if (value instanceof Number)
      return of(((Number) value).longValue());
    return of(value == null ? null : String.valueOf(value));
  }

  public int size() {
    return numbers.length;
  }

  public long get(int index) {
    return numbers[index];
  }

  public String getBase() {
    return base;
  }

  public int compareTo(SortKey o) {
    int n = Math.min(numbers.length, o.numbers.length);
    for (int i = 0; i < n; i++) {
      if (numbers[i] != o.numbers[i])
        return numbers[i] < o.numbers[i] ? -1 : 1;
    }
    if (numbers.length != o.numbers.length)
      return numbers.length < o.numbers.length ? -1 : 1;
    if (base == null || o.base == null)
      return base == o.base ? 0 : (base == null ? -1 : 1);
    return String.CASE_INSENSITIVE_ORDER.compare(base, o.base);
  }

  public boolean equals(Object o) {
    if (!(o instanceof SortKey)) return false;
    SortKey k = (SortKey) o;
    return Util.equals(base, k.base) && Arrays.equals(numbers, k.numbers);
  }

  public int hashCode() {
    return Arrays.hashCode(numbers) * 31 + (base != null ? base.hashCode() : 0);
  }

  public String toString() {
    return Arrays.toString(numbers) + (base != null ? base : "");
  }
}
