/*
 * During a merge, compares the link arrays stored under valueKey in the remote and local values by
 * their lists of ids. When both arrays are non-empty and their id lists are equal, the field key
 * is removed from the request params. Otherwise a warning with both id lists is logged and the
 * params are left as they are.
 */
package app.issue;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;

class  UploadChangeChecker extends ValueMerger {
  private final IssueField key;
  private final RegisteredKey valueKey;

  public UploadChangeChecker(IssueField key, RegisteredKey valueKey) {
    this.key = key;
    this.valueKey = valueKey;
  }

  @Override
  public void merge(IssueValues remote, IssueValues local, IssueRequestParams params) {
    DefaultFilterSettings[] remoteLinks = (DefaultFilterSettings[]) remote.get(valueKey);
    DefaultFilterSettings[] localLinks = (DefaultFilterSettings[]) local.get(valueKey);
    int r = remoteLinks == null ? 0 : remoteLinks.length;
    int l = localLinks == null ? 0 : localLinks.length;
    // The r > 0 check means two missing arrays give r = l = 0, which counts as unequal and logs a
    // warning.
    boolean eq = r == l && r > 0
      && CommonFieldKeys.idField.collectList(remoteLinks).equals(CommonFieldKeys.idField.collectList(localLinks));
    if (eq) {
      params.removeValue((TypedKey) key);
    } else {
      Log.warn("CIR: " + key + " was not uploaded [" + CommonFieldKeys.idField.collectList(remoteLinks) + "][" + CommonFieldKeys.idField.collectList(localLinks) + "]");
    }
  }
}
