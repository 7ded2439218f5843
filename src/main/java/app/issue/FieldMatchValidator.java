/*
 * Checks before upload whether a field's local value still matches the values given at
 * construction. Keys in the supported set are compared directly; other keys are mapped through
 * keyMap, which holds only the priority id, and unmapped keys are skipped. If the normalized local
 * value differs from the expected text yet equals the normalized remote value, an
 * UploadIgnoredException is thrown.
 */
package app.issue;

import java.util.HashMap;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class FieldMatchValidator extends SetConverter {
  private static final Set supportedKeys = Collections15.set(IssueValues.assigneeKey, IssueValues.descriptionKey, IssueValues.summaryKey, IssueValues.reporterKey, IssueValues.environmentField);
  public static final HashMap keyMap = buildMap();

  private static HashMap buildMap() {
    HashMap map = Collections15.hashMap();
    map.put(IssueField.PRIORITY_ID, IssueValues.priorityKey);
    return map;
  }

  private final TypedKey key;
  private final String[] values;

  public FieldMatchValidator(TypedKey key, String[] values) {
    this.key = key;
    this.values = values;
  }

  @Override
  public void merge(IssueValues values, IssueValues remote) {
    if (supportedKeys.contains(this.key)) {
      compareKey(values, remote, key);
    } else {
      RegisteredKey matchingKey = (RegisteredKey) keyMap.get(key);
      if (matchingKey != null) {
        compareKey(values, remote, matchingKey);
      }
    }
  }

  private void compareKey(IssueValues local, IssueValues remote, TypedKey key) {
    // The expected text is the values array turned into a list, joined, then normalized, using the
    // inherited toList and join.
    String expected = StringUtils2.normalize(join(toList(values)));
    Object localValue = local.get(key);
    // A null local value is turned into a string through Util.NN before normalizing; the remote
    // value below is normalized without that step.
    String local1 = StringUtils2.normalize(Util.NN(localValue == null ? null : String.valueOf(localValue)));
    if (!local1.equals(expected)) {
      Object remoteValue = remote.get(key);
      String remote1 = StringUtils2.normalize(remoteValue == null ? null : String.valueOf(remoteValue));
      // The exception reports this validator's own key name, even when a mapped key was compared.
      if (local1.equals(remote1))
        throw new UploadIgnoredException(this.key.getName(), expected, local1);
    }
  }

  public TypedKey getKey() {
    return this.key;
  }
}
