package app.issue;

import java.util.Arrays;

/**
 * A set of ints kept in the order they were added; get reads them by position.
 */
public class IntSet {
  private int[] values;
  private int size;

  public IntSet() {
    this(8);
  }

  public IntSet(int capacity) {
    values = new int[Math.max(capacity, 1)];
  }

  public IntSet(IntSet source) {
    values = Arrays.copyOf(source.values, Math.max(source.size, 1));
    size = source.size;
  }

  public int size() {
    return size;
  }

  public int get(int index) {
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException(index + " of " + size);
    return values[index];
  }

  public int indexOf(int value) {
    for (int i = 0; i < size; i++)
      if (values[i] == value)
        return i;
    return -1;
  }

  public boolean contains(int value) {
    return indexOf(value) >= 0;
  }

  /**
   * False when the value is held already.
   */
  public boolean add(int value) {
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
  public boolean remove(int value) {
    int i = indexOf(value);
    if (i < 0)
      return false;
    System.arraycopy(values, i + 1, values, i, size - i - 1);
    size--;
    return true;
  }
}
