package app.issue;

import java.util.BitSet;

/**
 * A set of small non-negative ints, such as the positions of a fixed-size array.
 */
public class IntBitSet extends BitSet {
  public IntBitSet(int size) {
    super(size);
  }

  /**
   * The first index from the given one on that is not in the set.
   */
  public int nextUnset(int from) {
    return nextClearBit(from);
  }
}
