/*
 * After an upload, compares one custom field's values on the remote and local issue. When they
 * match, the field is removed from the request parameters; otherwise a warning lists both sides.
 */
package app.issue;

import java.util.Collections;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class FieldChangeCheck extends ValueMerger {
  private final String fieldName;

  public FieldChangeCheck(String fieldName) {
    this.fieldName = fieldName;
  }

  @Override
  public void merge(IssueValues remote, IssueValues local, IssueRequestParams requestParams) {
    String[] remotes = valuesOf(remote, fieldName);
    String[] locals = valuesOf(local, fieldName);
    boolean ok = sameValues(remotes, locals);
    if (ok) {
      requestParams.removeValues(Collections.singleton(fieldName));
    } else {
      Log.warn("CIR: cf " + fieldName + " was not uploaded " + Collections15.arrayList(remotes) + " -- " + Collections15.arrayList(locals));
    }
  }

  /**
   * Position by position after normalizing, so order matters; a null array counts as empty, e.g.
   * null against a zero-length array gives lengths 0 and 0 and returns true.
   */
  private boolean sameValues(String[] remotes, String[] locals) {
    if (remotes == null && locals == null)
      return true;
    int rl = remotes == null ? 0 : remotes.length;
    int ll = locals == null ? 0 : locals.length;
    if (rl != ll)
      return false;
    for (int i = 0; i < rl; i++) {
      String rv = StringUtils2.normalize(remotes[i]);
      String lv = StringUtils2.normalize(locals[i]);
      if (!rv.equals(lv))
        return false;
    }
    return true;
  }

  private String[] valuesOf(IssueValues remote, String fieldName) {
    CustomFieldKeys[] valueses = (CustomFieldKeys[]) remote.get(IssueValues.customFieldValuesKey);
    // Returns the values of the first entry whose id equals fieldName, or null when no entry has
    // it, which sameValues treats as empty.
    for (CustomFieldKeys values : valueses) {
      Object id = values.get(CustomFieldKeys.customFieldIdKey);
      if (fieldName.equals(id)) {
        return (String[]) values.get(CustomFieldKeys.customFieldValuesKey);
      }
    }
    return null;
  }
}
