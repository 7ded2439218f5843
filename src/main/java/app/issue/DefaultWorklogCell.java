/*
 * Adds nothing to IconPreferenceKeys beyond a public no-argument constructor.
 */
package app.issue;

public class DefaultWorklogCell extends IconPreferenceKeys {
  public DefaultWorklogCell() {
  }
}
