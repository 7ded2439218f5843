package app.issue;

import java.util.Arrays;

/**
 * A set of longs kept in the order they were added; get reads them by position. Once sealed, it
 * can no longer change.
 */
public class LongSet {
  private long[] values;
  private int size;
  private boolean sealed;

  public LongSet() {
    this(8);
  }

  public LongSet(int capacity) {
    values = new long[Math.max(capacity, 1)];
  }

  public LongSet(LongSet source) {
    values = Arrays.copyOf(source.values, Math.max(source.size, 1));
    size = source.size;
  }

  public int size() {
    return size;
  }

  public long get(int index) {
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException(index + " of " + size);
    return values[index];
  }

  public int indexOf(long value) {
    for (int i = 0; i < size; i++)
      if (values[i] == value)
        return i;
    return -1;
  }

  public boolean contains(long value) {
    return indexOf(value) >= 0;
  }

  /**
   * False when the value is held already.
   */
  public boolean add(long value) {
    if (sealed)
      throw new IllegalStateException("sealed");
    if (contains(value))
      return false;
    if (size == values.length)
      values = Arrays.copyOf(values, size * 2);
    values[size++] = value;
    return true;
  }

  /**
   * False when the value is not held.
   */
  public boolean remove(long value) {
    if (sealed)
      throw new IllegalStateException("sealed");
    int i = indexOf(value);
    if (i < 0)
      return false;
    System.arraycopy(values, i + 1, values, i, size - i - 1);
    size--;
    return true;
  }

  public void seal() {
    sealed = true;
  }
}
