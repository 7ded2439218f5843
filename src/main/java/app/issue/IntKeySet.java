/*
 * Represents a filter over (primary, secondary) int pairs, built from three groups and a match-all
 * flag: primaries that match any secondary, secondaries that match any primary, and exact packed
 * pairs. A null group means that kind of key is absent. Instances come from of, merge, union, copy
 * or read, and no method changes a group after construction. Equality and hashing ignore key
 * order. write and read use a binary form that lists the groups in the same fixed order.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Set of (primary, secondary) int key pairs, where either half of a pair may be left open.
 */
public class IntKeySet {

  /** Accept all, don't care of the keys */
  private final boolean matchAll;
  /**
   * Primary keys that match whatever the secondary is; null when there are none.
   */
  private final IntSet intKeys;
  /**
   * Secondary keys that match whatever the primary is; null when there are none.
   */
  private final IntSet secondKeys;
  /**
   * Exact pairs packed by pack, with the primary in the high 32 bits and the secondary in the low
   * 32 bits.
   */
  private final LongSet pairKeys;

  private IntKeySet(boolean matchAll, IntSet intKeys, IntSet secondKeys, LongSet pairKeys) {
    this.matchAll = matchAll;
    this.intKeys = intKeys;
    this.secondKeys = secondKeys;
    this.pairKeys = pairKeys;
  }

  /**
   * A pair matches if its primary alone, its secondary alone, or the exact pair is held; e.g.
   * after of(5, null), contains(5, 9) is true and contains(6, 9) is false.
   */
  public boolean contains(int primary, int secondary) {
    if (matchAll)
      return true;
    return (intKeys != null && intKeys.contains(primary)) ||
      (secondKeys != null && secondKeys.contains(secondary)) ||
      (pairKeys != null && pairKeys.contains(pack(primary, secondary)));    
  }

  /**
   * <p>Returns the first primary key held, or null if all keys match, if only secondary keys are set,
   * or if there is no primary key.
   */
  public Integer firstValue() {
    if (matchAll)
      return null;
    if (intKeys != null && intKeys.size() > 0)
      return intKeys.get(0);
    // Any secondary-key group makes this return null before pairs are looked at, even if pairs
    // exist.
    if (secondKeys != null)
      return null;
    if (pairKeys != null && pairKeys.size() > 0)
      return highInt(pairKeys.get(0));
    return null;
  }

  /**
   * <p>Returns the first secondary key held, or null if all keys match, if only primary keys are set,
   * or if there is no secondary key.
   */
  public Integer secondValue() {
    if (matchAll)
      return null;
    // In the same way, any primary-key group returns null before pairs are looked at.
    if (intKeys != null)
      return null;
    if (secondKeys != null && secondKeys.size() > 0)
      return secondKeys.get(0);
    if (pairKeys != null && pairKeys.size() > 0)
      return lowInt(pairKeys.get(0));
    return null;
  }

  public IntKeySet union(IntKeySet other) {
    return merge(this, other);
  }

  /**
   * Covers the four null combinations: both null gives match-all, exactly one null gives a
   * single-key group for the other, and both set give one packed pair.
   */
  public static IntKeySet of(Integer primary, Integer secondary) {
    if (primary == null) {
      if (secondary == null)
        return new IntKeySet(true, null, null, null);
      else
        return new IntKeySet(false, null, singleKeySet(secondary), null);
    } else {
      if (secondary == null)
        return new IntKeySet(false, singleKeySet(primary), null, null);
      else {
        LongSet pairs = new LongSet();
        long pair = pack(primary, secondary);
        pairs.add(pair);
        return new IntKeySet(false, null, null, pairs);
      }
    }
  }

  /**
   * Null operands are skipped and a match-all operand wins. Otherwise the single-key groups are
   * unioned first, then pairs from a and b are added unless they are already present or already
   * covered by a merged single key; e.g. merging of(5, null) with of(5, 7) keeps primary 5 and
   * drops the pair (5, 7).
   */
  public static IntKeySet merge(IntKeySet a, IntKeySet b) {
    if (a == null) {
      return b;
    } else if (b == null) {
      return a;
    } else {
      if (a.matchAll)
        return a;
      else if (b.matchAll)
        return b;
      // These unions must exist before addPairs runs, because it checks each pair against them.
      IntSet intKeys = unionKeys(a.intKeys, b.intKeys);
      IntSet secondKeys = unionKeys(a.secondKeys, b.secondKeys);
      LongSet pairKeys = null;
      pairKeys = addPairs(pairKeys, a.pairKeys, intKeys, secondKeys);
      pairKeys = addPairs(pairKeys, b.pairKeys, intKeys, secondKeys);
      return new IntKeySet(false, intKeys, secondKeys, pairKeys);
    }
  }

  /**
   * The target set is created only when the first pair survives the filters, so the result stays
   * null if none does.
   */
  private static LongSet addPairs(LongSet pairs, LongSet pairsToAdd, IntSet intKeys, IntSet secondKeys) {
    if (pairsToAdd == null)
      return pairs;
    for (int i = 0; i < pairsToAdd.size(); i++) {
      long pair = pairsToAdd.get(i);
      if (pairs != null && pairs.contains(pair))
        continue;
      if (intKeys != null && intKeys.contains(highInt(pair)))
        continue;
      if (secondKeys != null && secondKeys.contains(lowInt(pair)))
        continue;
      if (pairs == null)
        pairs = new LongSet();
      pairs.add(pair);
    }
    return pairs;
  }

  private static int lowInt(long pair) {
    // The cast keeps only the low 32 bits, which hold the secondary half written by pack.
    return (int) (pair & 0xFFFFFFFF);
  }

  private static int highInt(long pair) {
    // The arithmetic shift brings the high half down and the cast keeps its 32 bits, sign
    // included; e.g. for pack(-2, 5) this gives -2.
    return (int) ((pair >> 32) & 0xFFFFFFFF);
  }

  /**
   * Returns a new set holding the keys of both sets, or null if both are null.
   */
  private static IntSet unionKeys(IntSet a, IntSet b) {
    IntSet result = null;

    // When both inputs are null the result stays null rather than becoming an empty set, so the
    // group stays absent.
    if (a != null || b != null) {
      result = new IntSet();
      if (a != null) {
        for (int i = 0; i < a.size(); i++)
          result.add(a.get(i));
      }
      if (b != null) {
        for (int i = 0; i < b.size(); i++) {
          int key = b.get(i);
          if (a == null || !result.contains(key))
            result.add(key);
        }
      }
    }

    return result;
  }

  private static long pack(int i1, int i2) {
    // Masking the second int with 0xFFFFFFFFL stops a negative value from sign-extending over the
    // high half; e.g. pack(3, -1) is 0x00000003FFFFFFFF, which highInt and lowInt split back into
    // 3 and -1.
    return ((long) i1) << 32 | (i2 & 0xFFFFFFFFL);
  }

  private static IntSet singleKeySet(int key) {
    IntSet set = new IntSet();
    set.add(key);
    return set;
  }

  public static IntKeySet copy(IntKeySet src) {
    // Each non-null group is rebuilt through its set's constructor from the source set; null
    // groups stay null and the match-all flag carries over.
    return new IntKeySet(src.matchAll, src.intKeys == null ? null : new IntSet(src.intKeys), src.secondKeys == null ? null : new IntSet(src.secondKeys), src.pairKeys == null ? null : new LongSet(src.pairKeys));
  }

  @Override
  public int hashCode() {
    // Sums within each group ignore order, which fits equals comparing by containment, and a
    // match-all set hashes to 0. E.g. primaries {1, 2} alone give 3 * 1171 * 1171. Int overflow
    // simply wraps.
    int hash = 0;
    if (!matchAll) {
      if (intKeys != null) {
        for (int i = 0; i < intKeys.size(); i++)
          hash += intKeys.get(i);
      }
      hash *= 1171;
      if (secondKeys != null) {
        for (int i = 0; i < secondKeys.size(); i++)
          hash += secondKeys.get(i);
      }
      hash *= 1171;
      if (pairKeys != null) {
        for (int i = 0; i < pairKeys.size(); i++) {
          long pair = pairKeys.get(i);
          // A pair contributes high plus low, so (5, 7) and (7, 5) hash alike.
          hash += highInt(pair) + lowInt(pair);
        }
      }
    }
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    IntKeySet that = (IntKeySet) obj;
    // A match-all set equals only another match-all set, whatever the groups hold.
    if (matchAll) {
      return that.matchAll;
    }
    // A null group counts as size 0, so a null group and an empty one compare equal.
    int thisIntKeys = intKeys == null ? 0 : intKeys.size();
    if (thisIntKeys != (that.intKeys == null ? 0 : that.intKeys.size()))
      return false;
    int thisSecondKeys = secondKeys == null ? 0 : secondKeys.size();
    if (thisSecondKeys != (that.secondKeys == null ? 0 : that.secondKeys.size()))
      return false;
    int thisPairKeys = pairKeys == null ? 0 : pairKeys.size();
    if (thisPairKeys != (that.pairKeys == null ? 0 : that.pairKeys.size()))
      return false;
    for (int i = 0; i < thisIntKeys; i++) {
      if (!that.intKeys.contains(intKeys.get(i)))
        return false;
    }
    for (int i = 0; i < thisSecondKeys; i++) {
      if (!that.secondKeys.contains(secondKeys.get(i)))
        return false;
    }
    for (int i = 0; i < thisPairKeys; i++) {
      if (!that.pairKeys.contains(pairKeys.get(i)))
        return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Example: primaries {1, 2} with pair (3, 4) give "[P:1,2;PT:3*4]", and a match-all set gives
    // "[]".
    StringBuilder ptsb = new StringBuilder();
    if (!matchAll) {
      if (intKeys != null && intKeys.size() > 0) {
        ptsb.append("P:");
        for (int i = 0; i < intKeys.size(); i++) {
          if (i > 0) ptsb.append(',');
          ptsb.append(intKeys.get(i));
        }
      }
      if (secondKeys != null && secondKeys.size() > 0) {
        if (ptsb.length() > 0) ptsb.append(";");
        ptsb.append("T:");
        for (int i = 0; i < secondKeys.size(); i++) {
          if (i > 0) ptsb.append(',');
          ptsb.append(secondKeys.get(i));
        }
      }
      if (pairKeys != null && pairKeys.size() > 0) {
        if (ptsb.length() > 0) ptsb.append(";");
        ptsb.append("PT:");
        for (int i = 0; i < pairKeys.size(); i++) {
          if (i > 0) ptsb.append(',');
          long pair = pairKeys.get(i);
          ptsb.append(highInt(pair)).append('*').append(lowInt(pair));
        }
      }
    }
    ptsb.insert(0, '[');
    ptsb.append(']');
    return ptsb.toString();
  }

  public static void write(DataOutput out, IntKeySet s) {
    // Layout: a boolean match-all flag, then, only when it is false, three groups, each an int
    // count followed by ints, ints and longs. A null group is written as count 0. Any failure,
    // including IOException, is rethrown unchanged without being declared.
    try {
      out.writeBoolean(s.matchAll);
      if (!s.matchAll) {
        int intKeys = s.intKeys == null ? 0 : s.intKeys.size();
        out.writeInt(intKeys);
        for (int i = 0; i < intKeys; i++)
          out.writeInt(s.intKeys.get(i));
        int secondKeys = s.secondKeys == null ? 0 : s.secondKeys.size();
        out.writeInt(secondKeys);
        for (int i = 0; i < secondKeys; i++)
          out.writeInt(s.secondKeys.get(i));
        int pairKeys = s.pairKeys == null ? 0 : s.pairKeys.size();
        out.writeInt(pairKeys);
        for (int i = 0; i < pairKeys; i++)
          out.writeLong(s.pairKeys.get(i));
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static IntKeySet read(DataInput in) {
    try {
      IntSet intKeys = null;
      IntSet secondKeys = null;
      LongSet pairKeys = null;
      boolean matchAll = in.readBoolean();
      if (!matchAll) {
        // Reads in the same order that write uses; a count of 0 leaves the group null, so empty
        // groups come back as null.
        int intKeysCount = in.readInt();
        if (intKeysCount > 0) {
          // The count only sizes the initial capacity, clamped to the range 0 to 100.
          intKeys = new IntSet(Math.max(0, Math.min(intKeysCount, 100)));
        }
        for (int i = 0; i < intKeysCount; i++)
          intKeys.add(in.readInt());
        int secondKeysCount = in.readInt();
        if (secondKeysCount > 0)
          secondKeys = new IntSet(Math.max(0, Math.min(secondKeysCount, 100)));
        for (int i = 0; i < secondKeysCount; i++)
          secondKeys.add(in.readInt());
        int pairKeysCount = in.readInt();
        if (pairKeysCount > 0)
          pairKeys = new LongSet();
        for (int i = 0; i < pairKeysCount; i++)
          pairKeys.add(in.readLong());
      }
      return new IntKeySet(matchAll, intKeys, secondKeys, pairKeys);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /** Rethrows any throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast to T is erased, so the original throwable propagates as it is. The
    // RuntimeException return type only lets callers write throw rethrow(t); no value is ever
    // returned.
    throw (T) thrown;
  }
}
