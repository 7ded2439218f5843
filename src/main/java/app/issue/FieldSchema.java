/*
 * Holds parallel arrays, one slot per entry, for values, names and left, right and extra
 * references, plus a bit set of disabled slots. indexOf looks for an enabled slot in two passes.
 * The first pass needs all three references to match. The second lets one side differ as long as
 * the slot's name equals the key-field string read from that side's reference. Key-field strings
 * are read lazily and cached by position in a sealed set of left and right reference oids.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Const;

public class FieldSchema {
  /**
   * All arrays are empty, which is what lets a null key field pass the constructor check.
   */
  public static final FieldSchema EMPTY = new FieldSchema(FieldValue.EMPTY_ARRAY, Const.EMPTY_STRINGS, FieldValue.EMPTY_ARRAY, FieldValue.EMPTY_ARRAY, FieldValue.EMPTY_ARRAY, null);

  private final FieldValue[] values;
  private final FieldValue[] leftRefs;
  private final FieldValue[] rightRefs;
  private final FieldValue[] extraRefs;

  private final String[] names;

  private final IntBitSet disabled;

  private final FieldValue keyField;
  private final LongSet indexer;
  private final String[] cache;
  private final IntBitSet cachedFlags;

  FieldSchema(FieldValue[] values, String[] names, FieldValue[] leftRefs,
    FieldValue[] rightRefs, FieldValue[] extraRefs, FieldValue keyField)
  {
    checkLengths(values, names);
    // All arrays must be the same length; the message lists the lengths.
    if (values.length != leftRefs.length || values.length != extraRefs.length || values.length != rightRefs.length)
      throw new IllegalArgumentException(leftRefs.length + " " + rightRefs.length + " " + extraRefs.length + " " +
        values.length);
    // A non-empty schema needs a key field, since lookupName reads names through it.
    if (keyField == null && values.length > 0)
      throw new IllegalArgumentException();
    this.values = values;
    this.names = names;
    this.leftRefs = leftRefs;
    this.rightRefs = rightRefs;
    this.extraRefs = extraRefs;
    this.keyField = keyField;
    disabled = new IntBitSet(values.length);
    // Only non-null left and right references are indexed, which matches lookupName being called
    // only on those two sides.
    indexer = new LongSet(leftRefs.length + rightRefs.length);
    for (FieldValue f : leftRefs)
      if (f != null)
        indexer.add(f.getOid());
    for (FieldValue f : rightRefs)
      if (f != null)
        indexer.add(f.getOid());
    indexer.seal();
    // Cache and flags are sized to the index, one entry per indexed oid.
    cachedFlags = new IntBitSet(indexer.size());
    cache = new String[indexer.size()];
  }

  private static void checkLengths(FieldValue[] values, String[] names) {
    if (values.length != names.length)
      throw new IllegalArgumentException(values.length + " " + names.length);
  }

  public int size() {
    return values.length;
  }

  public void disable(int index) {
    checkIndex(index);
    disabled.set(index);
  }

  public Artifact getValue(int index) {
    checkIndex(index);
    return values[index];
  }

  public Artifact getLeft(int index) {
    checkIndex(index);
    return leftRefs[index];
  }

  public Artifact getRight(int index) {
    checkIndex(index);
    return rightRefs[index];
  }

  private void checkIndex(int index) {
    if (index < 0 || index >= size())
      throw new IllegalArgumentException();
  }


  public Collection listValues() {
    List<FieldValue> list = Collections15.arrayList();
    // Starting at -1 makes the first lookup begin at slot 0; e.g. with 3 slots and slot 1
    // disabled, slots 0 and 2 are visited.
    int i = -1;
    while (i < size()) {
      i = disabled.nextUnset(i + 1);
      // Ends the loop once the next unset index is past the last slot.
      if (i >= size())
        break;
      FieldValue value = values[i];
      if (value != null)
        list.add(value);
    }
    return list;
  }

  public void disableOf(Artifact value) {
    int i = FieldUtils.indexOf(value, values);
    // A value that is not in the schema is ignored.
    if (i >= 0)
      disable(i);
  }

  public int indexOf(Artifact leftValue, Artifact rightValue, Artifact extraValue) {
    FieldValue left = leftValue.getFieldValue();
    FieldValue right = rightValue.getFieldValue();
    FieldValue extra = extraValue.getFieldValue();
    // First pass: exact match on all three references.
    for (int i = 0; i < size(); i++) {
      if (!disabled.get(i) && FieldUtils.same(left, leftRefs[i]) && FieldUtils.same(right, rightRefs[i]) &&
        FieldUtils.same(extra, extraRefs[i]))
        return i;
    }
    // Second pass: left and extra match and the name equals the right reference's key string, or
    // right and extra match and the name equals the left reference's key string.
    for (int i = 0; i < size(); i++) {
      if (disabled.get(i))
        continue;
      String candidateSource = names[i];
      if (candidateSource == null)
        continue;
      if (FieldUtils.same(left, leftRefs[i]) && FieldUtils.same(extra, extraRefs[i]) && candidateSource.equals(lookupName(rightRefs[i])))
        return i;
      if (FieldUtils.same(right, rightRefs[i]) && FieldUtils.same(extra, extraRefs[i]) && candidateSource.equals(lookupName(leftRefs[i])))
        return i;
    }
    return -1;
  }

  private String lookupName(FieldValue field) {
    if (keyField == null || field == null)
      return null;
    int keyId = indexer.indexOf(field.getOid());
    // An oid that was not indexed trips the assertion and yields no name.
    if (keyId < 0) {
      assert false;
      return null;
    }
    // The flag separates "not read yet" from a cached null, so a missing key value is read only
    // once.
    if (!cachedFlags.get(keyId)) {
      cache[keyId] = (String) field.getArtifactValue().get(keyField, String.class);
      cachedFlags.set(keyId);
    }
    return cache[keyId];
  }
}
