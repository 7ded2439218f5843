/*
 * A named value that can sit under a parent value, keeping its own display text as the suffix and
 * a full name built from the names of its ancestors.
 */
package app.issue;

class NestedItem extends ColumnValue {
  private static final String SEPARATOR = " - ";

  private final NestedItem parent;
  private final String suffix;
  private transient IssueKeyWrapper pathHolder;

  private NestedItem(Artifact field, String relativeName, String fullName, SortKey orderKey, NestedItem parent, String suffix) {
    super(field, fullName, orderKey, relativeName, null);
    this.parent = parent;
    this.suffix = suffix;
  }

  public static NestedItem create(Artifact field, String displayString, String separator, NestedItem parent, Integer orderValue) {
    String fullName;
    // The full name joins parent.getName() and the display string with " - ": a parent named "X"
    // and a display string "Y" give "X - Y".
    if (parent == null)
      fullName = displayString;
    else
      fullName = parent.getName() + SEPARATOR + displayString;
    // Without an order value the key uses 0x7fffffffL, the largest int value.
    SortKey orderKey = SortKey.of(orderValue != null ? orderValue : 0x7fffffffL, fullName);
    return new NestedItem(field, separator, fullName, orderKey, parent, displayString);
  }

  public NestedItem getParent() {
    return parent;
  }

  public String getSuffix() {
    return suffix;
  }

  public IssueKeyWrapper getPathHolder() {
    // Built on first call; the field is transient, so after deserialization it is null and is
    // built again here.
    if (pathHolder == null)
      pathHolder = new IssueKeyWrapper(this);
    return pathHolder;
  }

  @Override
  public boolean equalsItem(ColumnValue o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equalsItem(o)) return false;

    final NestedItem that = (NestedItem) o;
    if (!suffix.equals(that.suffix)) return false;
    // Parents compare recursively, so two items match only when their whole ancestor chains match.
    if (parent != null ? !parent.equalsItem(that.parent) : that.parent != null) return false;

    return true;
  }
}
