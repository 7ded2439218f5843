package app.issue;

/**
 * A set of ints kept in the order they were added; get reads them by position. The values are
 * kept in a LongSet.
 */
public class IntSet {
  private final LongSet values;

  public IntSet() {
    this(8);
  }

  public IntSet(int capacity) {
    values = new LongSet(capacity);
  }

  public IntSet(IntSet source) {
    values = new LongSet(source.values);
  }

  public int size() {
    return values.size();
  }

  public int get(int index) {
    return (int) values.get(index);
  }

  public boolean contains(int value) {
    return values.contains(value);
  }

  /**
   * False when the value is held already.
   */
  public boolean add(int value) {
    return values.add(value);
  }

  /**
   * False when the value is not held.
   */
  public boolean remove(int value) {
    return values.remove(value);
  }
}
