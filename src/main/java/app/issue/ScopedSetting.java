/*
 * Column value that also carries a display label and an enabled flag, both fixed at construction;
 * the base class receives null as its last argument.
 */
package app.issue;

public class ScopedSetting extends ColumnValue {

  private final String label;
  private final boolean enabled;

  public ScopedSetting(Artifact artifact, String id, SortKey key, String value, String label, boolean enabled)
  {
    super(artifact, id, key, value, null);
    this.label = label;
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getLabel() {
    return label;
  }
}
