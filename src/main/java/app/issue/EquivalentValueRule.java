/*
 * Compares the server's string for the key with the issue's string, both trimmed and normalized.
 * If they match, the field is taken out of the upload parameters; otherwise a warning is logged
 * and the parameters are left unchanged.
 */
package app.issue;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

class EquivalentValueRule extends ValueMerger {
  private final IssueField field;
  private final RegisteredKey key;

  public EquivalentValueRule(IssueField field, RegisteredKey key) {
    this.field = field;
    this.key = key;
  }

  @Override
  public void merge(IssueValues server, final IssueValues issue, IssueRequestParams params) {
    final String serverValue = Util.NN((String)server.get(key)).trim();
    final String issueValue = Util.NN((String)issue.get(key)).trim();
    if(isEquivalent(serverValue, issueValue)) {
      params.removeValue((TypedKey) field);
    } else {
      Log.warn("CIR: " + field + " was not uploaded [" + serverValue + "][" + issueValue + "]");
    }
  }

  /**
   * Subclasses may override this comparison; both arguments arrive already trimmed.
   */
  protected boolean isEquivalent(String serverValue, String issueValue) {
    return StringUtils2.normalize(serverValue).equals(StringUtils2.normalize(issueValue));
  }
}
